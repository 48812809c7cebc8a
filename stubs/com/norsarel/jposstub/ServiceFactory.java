// Stand-in for JavaPOS device services: creates the stand-in service of a jpos.xml entry (named
// there as factoryClass) as a proxy of the jpos.services.<Category>Service114 interface.
package com.norsarel.jposstub;

import java.lang.reflect.Proxy;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class ServiceFactory implements JposServiceInstanceFactory
{
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
	{
		String category = String.valueOf(entry.getPropertyValue("deviceCategory"));
		Class<?> service;
		try
		{
			service = Class.forName("jpos.services." + category + "Service114");
		}
		catch (ClassNotFoundException e)
		{
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "No service interface for category " + category, e);
		}
		StubService handler;
		if (category.equals("POSPrinter"))
			handler = new PrinterService(logicalName, entry);
		else if (category.equals("FiscalPrinter"))
			handler = new FiscalService(logicalName, entry);
		else if (category.equals("CashDrawer"))
			handler = new DrawerService(logicalName, entry);
		else if (category.equals("Scale"))
			handler = new ScaleService(logicalName, entry);
		else if (category.equals("Scanner"))
			handler = new ScannerService(logicalName, entry);
		else if (category.equals("LineDisplay"))
			handler = new DisplayService(logicalName, entry);
		else if (category.equals("POSKeyboard"))
			handler = new KeyboardService(logicalName, entry);
		else if (category.equals("PINPad"))
			handler = new PinPadService(logicalName, entry);
		else if (category.equals("BillAcceptor"))
			handler = new BillAcceptorService(logicalName, entry);
		else if (category.equals("BillDispenser") || category.equals("CashChanger"))
			handler = new BillDispenserService(logicalName, entry);
		else if (category.equals("MSR"))
			handler = new MsrService(logicalName, entry);
		else if (category.equals("MICR"))
			handler = new MicrService(logicalName, entry);
		else if (category.equals("Keylock"))
			handler = new KeylockService(logicalName, entry);
		else
			handler = new StubService(logicalName, entry);
		return (JposServiceInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { service, JposServiceInstance.class }, handler);
	}
}
