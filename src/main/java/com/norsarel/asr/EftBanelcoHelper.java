/*
 * Holds the value types for a bill-payment exchange and builds Response objects from an
 * EftDirect.FieldMap of keyed fields. Response.create is the entry point for a map. The private
 * constructor reads companies, amounts, dates and payment options and composes the utpa string; an
 * Exception there yields an error Response with code 10000. Afterwards setOpcionPago can pick one
 * OptionPago, and the ...Seleccionada getters and getImporteSeleccionado then prefer that option's
 * values. isEmptyDate treats null or all-'0' strings as absent dates throughout.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

public class EftBanelcoHelper {
	public static final int ERROR_TEF = 1;
	public static final int AA_IMPORTE_IGUAL_DUEDA = 0;
	public static final int AA_IMPORTE_MAYOR_DUEDA = 1;
	public static final int AA_IMPORTE_DISTINTO_DUEDA = 2;
    /**
     * Field-map keys shared with the Response constructor; F_FECHA and F_HORA are also read by
     * EftBanelcoEod.
     */
    protected final static String F_RRN = "A_D.RRN";
    public final static String F_FECHA = "A_D.Fecha";
    public final static String F_HORA = "A_D.Hora";
    protected static final String F_UTPA = "A_D.UTPA";
	/**
	 * F_FECHA is read with FORMAT_FECHA before its month and day go into utpa.
	 */
	public static final String FORMAT_HORA = "HHmmss";
	public static final String FORMAT_FECHA = "yyyyMMdd";
	
    /**
     * Immutable payment option whose expiry text is parsed to a Date once, in the constructor.
     */
    public static class OptionPago {
		
        private final String tipoSel;
        private final String description;
        private final int tipoPago;
        private final int amount;
		private final String idCliente;
		private final String idFactura;
		private final Date fechaVto;
		private final int otroImporte;
		private final int moneda;
		
        public OptionPago(String tipoSel,String description, int tipoPago, int amount, String idCliente, String idFactura, String fechaVto, int otroImporte, int moneda) {
            super();
            this.tipoSel = tipoSel;
            this.description = description;
            this.tipoPago = tipoPago;
            this.amount = amount;
            this.idCliente = idCliente;
            this.idFactura = idFactura;
            Date tmp;
			try {
				// Expiry text is read as yyMMdd. A null or all-zero string gives a null date, and
				// a parse failure is logged and also leaves null, so getFechaVto may return null.
				// Example: "000000" yields null without any parse.
				tmp = EftBanelcoHelper.isEmptyDate(fechaVto)?null:new SimpleDateFormat("yyMMdd").parse(fechaVto);
            } catch (Exception e) {
            	tmp = null;
            	Log.group(this.getClass()).error(e);
            }
            this.fechaVto = tmp;
            this.otroImporte = otroImporte;
            this.moneda = moneda;
        }

        @Override
        public String toString() {
            return description+" tipoSel="+tipoSel+" amount="+amount+" idC="+idCliente+" idF="+ idFactura+" Vto="+fechaVto+" otroImp="+ otroImporte;
        }
        
        public String getDescription() {
            return description;
        }

        public int getTipoPago() {
            return tipoPago;
        }

        public int getAmount() {
            return amount;
        }
		public String getTipoSel() {
			return tipoSel;
		}

		public String getIdCliente() {
			return idCliente;
		}

		public String getIdFactura() {
			return idFactura;
		}

		public Date getFechaVto() {
			return fechaVto;
		}
		
		public int getOtroImporte() {
	        return otroImporte;
	    }
		
		public int getMoneda() {
			return moneda;
		}
	}
    
	public static class Rubro {
		private final String codigo;
		private final String descripcion;
		private final int orden;
		private final int tipo;
		
		public Rubro(String codigo, String descripcion, int orden, int tipo) {
			super();
			this.codigo = codigo;
			this.descripcion = descripcion;
			this.orden = orden;
			this.tipo = tipo;
		}
		
		public String getCodigo() {
			return codigo;
		}
		
		public String getDescripcion() {
			return descripcion;
		}
		
		public int getOrden() {
			return orden;
		}
		
		public int getTipo() {
			return tipo;
		}
		
		@Override
		public String toString() {
			return codigo+": "+descripcion;
		}
	}
	
    public static class EmpresaDescripcion {
    	private final String empresa;
    	private final String descripcion;
		public EmpresaDescripcion(String empresa, String descripcion) {
			super();
			this.empresa = empresa;
			this.descripcion = descripcion;
		}
		public String getEmpresa() {
			return empresa;
		}
		public String getDescripcion() {
			return descripcion;
		}
		@Override
		public String toString() {
			return empresa;
		}
    }
    
    /**
     * Immutable company record; conFactura is its only derived value.
     */
    public static class Empresa {
		private final String fiid;
		private final String nombre;
		private final String identificacion;
		private final int tipoAdhesion;
		private final int tipoImporte;
		private final int tipoPago;
		private final char tipoEmpresa;
		private final String rubro;
		private final int orden;
		
		public Empresa(String rubro, String fiid, String nombre,
				String identificacion, int tipoAdhesion, int tipoImporte,
				int tipoPago, char tipoEmpresa, int orden) {
			super();
			this.rubro = rubro;
			this.fiid = fiid;
			this.nombre = nombre;
			this.identificacion = identificacion;
			this.tipoAdhesion = tipoAdhesion;
			this.tipoImporte = tipoImporte;
			this.tipoPago = tipoPago;
			this.tipoEmpresa = tipoEmpresa;
			this.orden = orden;
		}

		@Override
		public String toString() {
			return fiid+"["+nombre+"] tipoAdhesion="+tipoAdhesion+" tipoImporte="+tipoImporte+" tipoPago="+tipoPago+" rubro="+rubro;
		}

		public String getFiid() {
			return fiid;
		}
		
		public String getIdentificacion() {
			return identificacion;
		}

		public String getNombre() {
			return nombre;
		}
		
		public int getTipoImporte() {
			return tipoImporte;
		}
		
		public int getTipoPago() {
			return tipoPago;
		}
		
		public String getRubro() {
			return rubro;
		}

		public int getOrden() {
			return orden;
		}

		/**
		 * True only when tipoPago equals 3.
		 */
		public boolean conFactura() {			
			return tipoPago == 3;
		}
		
		public char getTipoEmpresa() {
			return tipoEmpresa;
		}
    }
    
    /**
     * Returns true for null or for a string made only of '0' characters, and false at the first
     * other character. Example: "00000000" counts as empty, "20240101" does not.
     */
    public static boolean isEmptyDate(String date) {
    	if(date == null){
    		return true;
    	}
    	for(int i = 0;i < date.length();i+=1){
    		if(date.charAt(i) != '0'){
    			return false;
    		}
    	}
    	return true;
	}
	
	/**
	 * Snapshot of one reply; every field except opcionPago is final.
	 */
	public static class Response {
    	private final String identificacionFactura;
    	private final String identificacionCliente;
    	private final EmpresaDescripcion[] empresas;
    	private final String importe;
    	private final String codigoBarra;
    	private final String tipoMonto;
    	private final String tipoSeleccion;
    	private final String nroControlTicket;
    	private final String nroControlTicketAnulacion;
    	private final String fecha;
    	private final String hora;
    	private final String fechaVencimiento;
    	private final String leyendaTipoAdhesion;
    	private final String leyendaReciboPago;
    	private final String nroTarjeta;
    	private final String nroCaja;
    	private final EftDirect.FieldMap otherFields;
    	private final String nroTicket;
    	private final int responseCode;
    	private final String rrn;
    	private final int error;
    	private final String errorMessage;
    	private final String tipoBarra;
    	private final String utpa; 
    	private final int moneda; 
    	private final OptionPago[] opcionesPagos;
		/**
		 * Null until setOpcionPago is called. The ...Seleccionada getters, getImporteSeleccionado
		 * and isOtroImporteSeleccionado all branch on it.
		 */
		private OptionPago opcionPago = null;
    	/**
    	 * Error-only response. Every data field is null, moneda is 1 and errorMessage is "".
    	 * empresas is an empty array because log and getEmpresasDescription loop over it without a
    	 * null check.
    	 */
    	public Response(int code){
    		this.error = code;
    		responseCode = 0;
    		identificacionCliente = null;
    		identificacionFactura = null;
    		empresas = new EmpresaDescripcion[0];
    		importe = null;
    		codigoBarra = null;
    		tipoMonto = null;
    		nroControlTicket = null;
    		nroControlTicketAnulacion = null;    		
    		fecha = null;
    		hora = null;
    		fechaVencimiento = null;
    		leyendaTipoAdhesion = null;
    		leyendaReciboPago = null;
    		otherFields = null;
    		nroTarjeta = null;
    		nroCaja = null;
    		opcionesPagos = null;
    		tipoSeleccion = null;
    		rrn = null;
    		tipoBarra = null;
    		utpa = null;
    		moneda = 1;
    		errorMessage="";
    		nroTicket = null;
    	}
    	
    	/**
    	 * Any exception thrown while reading the map propagates to create, which handles it.
    	 */
    	private Response(EftDirect.FieldMap map) {
			identificacionCliente = map.get("P2.Cli","S1.Cli");
			identificacionFactura = map.get("PG.IdFac");
			// Companies come from indexed PH entries when PH.Empresas exists, else from a single
			// P2.Emp entry with no description, else none. Example: PH.Empresas=2 reads PH.Fiid
			// and PH.Info at indexes 1 and 2.
			if(map.get("PH.Empresas")!=null){
				empresas=new EmpresaDescripcion[map.getInteger("PH.Empresas")];
				for(int i=0;i<empresas.length;i+=1){
					empresas[i] = new EmpresaDescripcion(map.get("PH.Fiid",i+1), map.get("PH.Info",i+1));
				}
			}else if(map.get("P2.Emp")!=null){
				empresas = new EmpresaDescripcion[]{new EmpresaDescripcion(map.get("P2.Emp"), null)};
			}else{
				empresas = new EmpresaDescripcion[0];
			}
			importe = map.get("PG.Imp1Vto");
			codigoBarra = map.get("QD.CB");
			tipoMonto = map.get("P2.TipMon");
			nroControlTicket = map.get("P2.CtrlTck");
			nroControlTicketAnulacion = map.get("S1.NroCtrlAnul");
			// Absent or all-zero dates become null, which getFechaAsDate and
			// getFechaVencimientoSeleccionada depend on to skip parsing.
			fecha = EftBanelcoHelper.isEmptyDate(map.get(EftBanelcoHelper.F_FECHA))?null:map.get(EftBanelcoHelper.F_FECHA);
			hora = map.get(EftBanelcoHelper.F_HORA);
			fechaVencimiento = isEmptyDate(map.get("PG.FecVtoPag"))?null:map.get("PG.FecVtoPag");
			leyendaTipoAdhesion = map.get("PC.LeyTipAdh");
			leyendaReciboPago = map.get("PC.LeyRecPag");
			nroTicket = map.get("nroTicket");
			// A default of -1 is passed when categoriaRsp or codigoError is read.
			responseCode=map.getInteger("categoriaRsp",new Integer(-1));
			error=map.getInteger("codigoError",new Integer(-1));
			nroTarjeta = map.get("nroTrj");
			nroCaja = map.get("A_D.TerminalISO");
			otherFields = map;
			rrn = map.get(F_RRN);
			tipoBarra = map.get("QD.TipCB");
			tipoSeleccion = map.get("PG.TipSel");
			moneda = map.getInteger("PG.CodMon");
			// mensajeHost takes precedence; mensajeError is used only when mensajeHost is absent.
			errorMessage = map.get("mensajeHost") == null ? map.get("mensajeError") : map.get("mensajeHost");
			String utpa = null;
			// trim turns missing values into empty strings, so Util.padLeft below receives text
			// rather than null. The local rrn shadows the field, which keeps the untrimmed value
			// set above.
			String codTransaccionISO = trim(map.get("codTransaccionISO"));
			String rrn = trim(map.get(F_RRN));
			String ctrlTck = trim(map.get("P2.CtrlTck"));
			String settlement = trim(map.get("A_D.Settelment"));
			// utpa is built only when both the time and the date are present. It joins the padded
			// transaction code, the RRN, the date's MMdd (or 0000 for an all-zero date), the raw
			// time, a literal 00, the padded settlement and the ticket control. Example: date
			// 20240315 contributes 0315.
			if (map.get(EftBanelcoHelper.F_HORA)!=null && map.get(EftBanelcoHelper.F_FECHA)!=null) { 
				String f = ""; 
				if(isEmptyDate(map.get(EftBanelcoHelper.F_FECHA))){ 
					f = "0000"; 
				} else {
					f = new SimpleDateFormat("MMdd").format(map.getDate(EftBanelcoHelper.F_FECHA, EftBanelcoHelper.FORMAT_FECHA)); 
				} 
				utpa = Util.padLeft(codTransaccionISO,4,'0') + Util.padLeft(rrn,12,'0') + f + map.get(EftBanelcoHelper.F_HORA) + "00" + Util.padLeft(settlement,4,'0') + Util.padLeft(ctrlTck,4,'0'); 
			}
			// The local utpa shadows the field, so this. is required here or the field would never
			// be assigned.
			this.utpa = utpa;
    		// P3.CanPag is one less than the number of options, which are read at indexes 1
    		// through CanPag+1. Example: CanPag=0 gives one option from index 1. A missing or
    		// negative count leaves opcionesPagos null.
    		if(map.get("P3.CanPag") != null && map.getInteger("P3.CanPag")>=0){
				int cantPagos = map.getInteger("P3.CanPag")+1;
				opcionesPagos = new OptionPago[cantPagos];
				for(int i=0; i<opcionesPagos.length ; i+=1){
					opcionesPagos[i] = new OptionPago(map.get("P3.PagSel",i+1),
                    								  map.get("P3.PagDesPan",i+1),
                    								  map.getInteger("P3.TipPag",i+1),
                    								  map.getInteger("P3.Monto",i+1),
                    								  map.get("P3.IdCli",i+1),
                    								  map.get("P3.IdFac",i+1),
                    								  map.get("P3.FecVto",i+1),
                    								  map.getInteger("P3.OtrImp",i+1),
                    								  map.getInteger("P3.CodMon",i+1));
            	}
    		} else {
    			opcionesPagos = null;
    		}
    	}
    	
    	/**
    	 * Any Exception from the map constructor is logged with its stack trace and replaced by an
    	 * error Response with code 10000. No Exception escapes, so callers must check getError.
    	 */
    	public static Response create(EftDirect.FieldMap map){
    		try {
    			return new Response(map);
    		} catch (Exception e) {
    			Log.stackTrace(Level.ERROR,Response.class,e);
    			return new Response(10000);
    		}
    	}
    	
    	/**
    	 * Null becomes "" so that missing fields pad like empty ones instead of failing.
    	 */
    	private String trim(String value) {
    		if (value != null) {
    			return value.trim();
    		}
			return "";
		}

		/**
		 * Builds a response from known invoice data without a map. It holds a single company from
		 * fiid, importe stored as decimal text, tipoSeleccion fixed to "I", and error and
		 * responseCode set to 0.
		 */
		public Response(String identificacionFactura,
    			String identificacionCliente, long importe, String fiid, String fechaVencimiento) {
    		this.error = 0;
    		responseCode = 0;
    		errorMessage = "";
    		this.identificacionCliente = identificacionCliente;
			this.identificacionFactura = identificacionFactura;
			empresas = new EmpresaDescripcion[]{new EmpresaDescripcion(fiid, null)};
			this.importe = Long.toString(importe);
			codigoBarra = null;
			tipoMonto = null;
			nroControlTicket = null;
			nroControlTicketAnulacion = null;    		
			fecha = null;
			hora = null;
			this.fechaVencimiento = fechaVencimiento;
			leyendaTipoAdhesion = null;
			leyendaReciboPago = null;
			otherFields = null;
			nroTarjeta = null;
			nroCaja = null;
			opcionesPagos = null;
			tipoSeleccion = "I";
			rrn = null;
			tipoBarra = null;
			utpa = null;
			moneda = 1;
			nroTicket = null;
		}

		/**
		 * importe is shown through getImporte, so it appears as the number Util.parseLong returns
		 * and not as the raw text.
		 */
		@Override
    	public String toString() {
    		Response r = this;
    		StringBuffer tmp = new StringBuffer();
    		
    		tmp.append("identificacionFactura='"+r.getIdentificacionFactura()+"'");
    		tmp.append("identificacionCliente='"+r.getIdentificacionCliente()+"'");
    		
    		String str = "";
    		if(r.empresas!=null){
    			for(int i=0; i<r.empresas.length; i+=1){
    				str += r.empresas[i]+", ";
    			}
    		}
    		tmp.append(" empresas='"+str+"'");
    		
    		tmp.append(" importe='"+r.getImporte()+"'");
    		tmp.append(" codigoBarra='"+r.getCodigoBarra()+"'");
    		tmp.append(" tipoMonto='"+r.getTipoMonto()+"'");
    		tmp.append(" rrn='"+r.getRrn()+"'");
    		tmp.append(" nroControlTicket='"+r.getNroControlTicket()+"'");
    		tmp.append(" fecha='"+r.getFecha()+"'");
    		tmp.append(" hora='"+r.getHora()+"'");
    		tmp.append(" fechaVencimiento='"+r.getFechaVencimiento()+"'");
    		tmp.append(" leyendaTipoAdhesion='"+r.getLeyendaTipoAdhesion()+"'");
    		tmp.append(" leyendaReciboPago='"+r.getLeyendaReciboPago()+"'");

    		tmp.append(" codigoRespuesta='"+r.getResponseCode()+"'");
    		tmp.append(" nroTarjeta='"+r.getNroTarjeta()+"'");
    		tmp.append(" nroCaja='"+r.getNroCaja()+"'");
    		tmp.append(" nroTicket='"+r.getNroTicket()+"'");
    		tmp.append(" error='"+r.getError()+"'");
    		str = "";
    		if(r!=null && r.opcionesPagos!=null){
    			for(int i=0; i<r.opcionesPagos.length; i+=1){
    				str += " opcionesPago["+(i+1)+"]="+r.opcionesPagos[i].toString();
    			}
    		}
    		tmp.append(str);
    		return tmp.toString();
    	}
		
		/**
		 * Unlike toString, this logs the selected invoice id (the chosen option's id when one is
		 * set) and leaves out error. It loops over empresas without a null check, and every
		 * constructor sets a non-null array.
		 */
		public void log(String prefix) {
    		Response r = this;
    		
    		Log.group(getClass()).info(prefix+"::identificacionFactura='"+r.getIdentificacionFacturaSeleccionada()+"'");
    		Log.group(getClass()).info(prefix+"::identificacionCliente='"+r.getIdentificacionCliente()+"'");
    		
    		String str = "";
    		for(int i=0; i<empresas.length; i+=1){
    			str += r.empresas[i]+", ";
    		}
    		Log.group(getClass()).info(prefix+"::empresas='"+str+"'");
    		
    		Log.group(getClass()).info(prefix+"::importe='"+r.getImporte()+"'");
    		Log.group(getClass()).info(prefix+"::codigoBarra='"+r.getCodigoBarra()+"'");
    		Log.group(getClass()).info(prefix+"::tipoMonto='"+r.getTipoMonto()+"'");
    		Log.group(getClass()).info(prefix+"::rrn='"+r.getRrn()+"'");
    		Log.group(getClass()).info(prefix+"::nroControlTicket='"+r.getNroControlTicket()+"'");
    		Log.group(getClass()).info(prefix+"::fecha='"+r.getFecha()+"'");
    		Log.group(getClass()).info(prefix+"::hora='"+r.getHora()+"'");
    		Log.group(getClass()).info(prefix+"::fechaVencimiento='"+r.getFechaVencimiento()+"'");
    		Log.group(getClass()).info(prefix+"::leyendaTipoAdhesion='"+r.getLeyendaTipoAdhesion()+"'");
    		Log.group(getClass()).info(prefix+"::leyendaReciboPago='"+r.getLeyendaReciboPago()+"'");

    		Log.group(getClass()).info(prefix+"::codigoRespuesta='"+r.getResponseCode()+"'");
    		Log.group(getClass()).info(prefix+"::nroTarjeta='"+r.getNroTarjeta()+"'");
    		Log.group(getClass()).info(prefix+"::nroCaja='"+r.getNroCaja()+"'");
    		Log.group(getClass()).info(prefix+"::nroTicket='"+r.getNroTicket()+"'");
    		if(r.opcionesPagos!=null){
    			for(int i=0; i<r.opcionesPagos.length; i+=1){
    				Log.group(getClass()).info(prefix+"::opcionesPago["+(i+1)+"]="+r.opcionesPagos[i].toString());
    			}
    		}
    	}
    	
    	private String getFechaVencimiento() {
    		return fechaVencimiento;
		}

    	/**
    	 * Parses the text amount with Util.parseLong, while getImporteVencido uses
    	 * Integer.parseInt on the same field.
    	 */
    	private long getImporte(){
    		return Util.parseLong(importe);
    	}
    	
    	private String getIdentificacionFactura() {
			return identificacionFactura;
		}

		public String getIdentificacionCliente() {
			return identificacionCliente;
		}

		public String getLeyendaReciboPago() {
			return leyendaReciboPago;
		}

		public String getLeyendaTipoAdhesion() {
			return leyendaTipoAdhesion;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public String getCodigoBarra() {
			return codigoBarra;
		}

		public EmpresaDescripcion[] getEmpresas() {
			return empresas;
		}
		
		/**
		 * Each entry is "empresa - descripcion", or the bare company when the description is null,
		 * as it is for the P2.Emp and fiid cases.
		 */
		public String[] getEmpresasDescription(){
			String[] tmp = new String[empresas.length]; 
			for(int i=0; i<tmp.length; i+=1){
				if(empresas[i].descripcion!=null){
					tmp[i]=empresas[i].empresa+" - "+empresas[i].descripcion;
				}else{
					tmp[i]=empresas[i].empresa;
				}
			}
			return tmp;
		}

		public int getError() {
			return error;
		}

		public String getFecha() {
			return fecha;
		}

		public String getHora() {
			return hora;
		}

		public String getNroControlTicket() {
			return nroControlTicket;
		}
		
		public int getTipoMonto(){
			return Util.parseInt(tipoMonto);
		}

		public String getNroTarjeta() {
			return nroTarjeta;
		}

		public String getNroCaja() {
			return nroCaja;
		}

		public String getNroTicket() {
			return nroTicket;
		}
		
		public OptionPago[] getOpcionesPagos() {
			return opcionesPagos;
		}
		
		public OptionPago getOpcionPago() {
			return opcionPago;
		}
		
		public void setOpcionPago(OptionPago opcionPago) {
			this.opcionPago = opcionPago;
		}

		/**
		 * Returns the chosen option's amount, or the parsed response amount when no option is set.
		 */
		public long getImporteSeleccionado() {
			if (opcionPago != null) {
				return opcionPago.getAmount();
			}
			return getImporte();
		}
		
		/**
		 * False with no option selected; otherwise true when that option's otroImporte is
		 * non-zero.
		 */
		public boolean isOtroImporteSeleccionado() {
			if(opcionPago != null){
				return opcionPago.otroImporte != 0;
			}
			return false;
		}
		
		/**
		 * With an option selected, its already-parsed date is returned and may be null. Otherwise
		 * fechaVencimiento is parsed as yyMMdd, and a ParseException is logged and yields null.
		 */
		public Date getFechaVencimientoSeleccionada() {
			try {
				String date = getFechaVencimiento();
				if (opcionPago != null) {
					return opcionPago.getFechaVto();
				} else {
					return date == null ? null : new SimpleDateFormat("yyMMdd").parse(date);
				}
			        
			} catch (ParseException e) {
				Log.group(this.getClass()).error(e);
			}
			return null;
		}
		
		/**
		 * The option's invoice id is returned even when it is null; the response-level id is used
		 * only when no option is set.
		 */
		public String getIdentificacionFacturaSeleccionada() {
			if (opcionPago != null) {
				return opcionPago.getIdFactura();
			}
			return identificacionFactura;
		}

		public String getTipoSeleccion() {
			return tipoSeleccion;
		}

		public String getTipoSeleccionSeleccionada() {
			if (opcionPago != null) {
				return opcionPago.getTipoSel();
			}
			return tipoSeleccion;
		}
		
		/**
		 * Falls back to the response-level moneda, which is 1 for the error and map-less
		 * constructors.
		 */
		public int getMonedaSeleccionada() {
			if (opcionPago != null) {
				return opcionPago.getMoneda();
			}
			return moneda;
		}

		public String getRrn() {
			return rrn;
		}

		public String getTipoBarra() {
			return tipoBarra;
		}

		public EftDirect.FieldMap getOtherFields() {
			return otherFields;
		}
		
		public String getUtpa() {
			return utpa;
		}
		
		public String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * Null or blank importe gives 0. Otherwise Integer.parseInt runs on the trimmed text and
		 * throws NumberFormatException for non-numeric text or values outside the int range.
		 */
		public int getImporteVencido() {
			if(this.importe!=null&&this.importe.trim().length()>0){
				return Integer.parseInt(this.importe.trim());
			}else{
				return 0;
			}
		}

		public String getNroControlTicketAnulacion() {
			return nroControlTicketAnulacion;
		}

		public Date getFechaAsDate() {
			try {
				// getFecha is null for an empty date, which yields null; other values are parsed
				// by SimpleDateFormat, and only ParseException is caught.
				return getFecha() == null ? null : new SimpleDateFormat("yyyyMMdd").parse(getFecha());
			}catch (ParseException e) {
				Log.group(this.getClass()).error(e);
				return null;
			}
		}
    }
	
}
