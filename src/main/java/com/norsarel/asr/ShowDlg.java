/*
 * Modal dialog that shows a '#'-separated message between two key labels. The pnt bit flags decide
 * which keys are enabled, what key2 reads and sends, and the text style, and modalMain turns a
 * pressed key into a status for the parent.
 */
package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ShowDlg extends ModalShow
{	
	private int border=gui.panel.getFont40().getSize() >> 1;
	private int pnt;
	private GdLabel key1=new GdLabel(Action.key_txt[1],1),key2=new GdLabel(Action.key_txt[0],1);
	private GdMultiLabels info;	
	static final int CLEAR=1,ENTER_ABORT=2,ENTER=2,ABORT=2;
	
	public ShowDlg(String title, Integer _pnt, Boolean centerText)
	{
		super("PoS Info Message");
		pnt=_pnt;	
		// Bit 2 picks style 3, otherwise style 2; bit 4 then lowers it to 1 when bit 1 is clear or
		// bit 8 is set.
		int style=(pnt&2)>0?3:2;
		if((pnt&4)>0) { // HANDLE ENTER_ABORT
			code=KeyEvent.VK_ESCAPE;
			key2.setText(Action.key_txt[2]);
			if((pnt&CLEAR)<1||(pnt&8)>0)
				style=1;
		}
		info=new GdMultiLabels(42,4,style,centerText);
		info.setAlerted((pnt&5)>0);

		
		String[] lines = title.split("#");
		for (int i=0;i<lines.length;i++){
			info.add(lines[i], true);
		}
		
		// Pads short messages toward four lines: one or two lines get one blank, three lines get
		// none.
		for(int i=0;i<((4-lines.length)/2);i++)
			info.add(" ", true);
		
		key1.setFont(gui.panel.getFont40());
		key2.setFont(gui.panel.getFont40());
		add(info,BorderLayout.CENTER);
		add(Border.around(key1,border),BorderLayout.NORTH);
		add(Border.around(key2,border),BorderLayout.SOUTH);
		key1.setEnabled((pnt&CLEAR)>0);
		key2.setEnabled((pnt&6)>0);
		key1.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) { 
				key=11; // clear key code
				modalMain(0); 
			}
		});
		key2.addMouseListener(new MouseAdapter() { 
			@Override
			public void mousePressed(MouseEvent e) { 
				key=code;
				modalMain(0); 
			}
		});
	}
	
	@Override
	public void modalMain(int sts)
	{
		if(sts>0)return;
		if(sts==0)
		{
			// A key that no enabled label claims leaves sts at 5, so the parent is not called; for
			// example, key 11 with key1 enabled ends at CLEAR (1) and is passed on.
			if(key>0)sts=5;
			if(key1.isEnabled())
			{
				if(key==0)key=11;
				else if(key==11)
					sts=CLEAR;
			}
			if(key2.isEnabled())
			{
				if(key==0)key=code;
				else if(key==code)
					sts=ENTER_ABORT;
			}
			key=0;
		}
		if(sts<3)super.modalMain(sts);
	}

	public int getListSize() {
		return info.getList().length;
	}
	
	public String get(int i) {
		return info.getList()[i];
	}

	public void setAttribute(String attribute, Object value) {
		throw new RuntimeException("No Attribute to set");
	}
	
}
