package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * ActionExecCommand a0: the command configured for the spec runs; with closeForSpec the event ends
 * returning the configured code; a command that cannot start shows the error message. ProcessExec
 * runs a command line with its arguments.
 */
public class ExecCommandTest
{
	@Test
	public void configuredCommandRunsAndEndsTheEvent() throws Exception
	{
		ItemRulesTest.configure("exec.xml");
		File flag = new File("/tmp/asr-exec-command.flag");
		flag.delete();
		Action exec = Action.getByName("com.norsarel.asr.ActionExecCommand");
		assertEquals(77, exec.exec(3, 0).getCode());
		assertTrue(flag.delete());
		assertEquals(-1, Action.event.nxt);
		Action.event.read(0);

		ItemRulesTest.SHOWN.clear();
		assertTrue(exec.exec(4, 0).isOk());
		assertTrue(ItemRulesTest.SHOWN.contains("FALLO COMANDO"));
		/* a1: end event with the spec as code */
		assertEquals(5, exec.exec(5, 1).getCode());
	}

	/** The command's placeholder takes the value of the item current when it runs. */
	@Test
	public void placeholderTakesTheCurrentItem() throws Exception
	{
		ItemRulesTest.configure("exec.xml");
		File flag = new File("/tmp/asr-exec-4712.flag");
		flag.delete();
		Item itm = Item.create();
		itm.number = "4712";
		RunTime.setCurrentItem(itm);
		assertTrue(Action.getByName("com.norsarel.asr.ActionExecCommand").exec(7, 0).isOk());
		assertTrue(flag.delete());
	}

	/** ProcessExec passes the elements after the command line to it as its arguments. */
	@Test
	public void scriptGetsItsArguments() throws Exception
	{
		Process p = ProcessExec.script(null, java.util.Arrays.asList("echo", "two  words", "$HOME"));
		assertEquals("two  words $HOME\n", new String(p.getInputStream().readAllBytes()));
	}

	/** A command that writes more than a pipe holds runs to its end. */
	@Test(timeout = 30000)
	public void commandWithLongOutputEnds() throws Exception
	{
		ItemRulesTest.configure("exec.xml");
		assertTrue(Action.getByName("com.norsarel.asr.ActionExecCommand").exec(6, 0).isOk());
	}
}
