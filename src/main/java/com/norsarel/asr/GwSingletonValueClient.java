package com.norsarel.asr;

import com.norsarel.gateway.singleton.SingletonValueClient;

public class GwSingletonValueClient {

	/**
	 * Every call below is passed straight to this client; this class keeps no state of its own.
	 */
	private final SingletonValueClient client;
	/**
	 * Inicia cliente Singleton
	 * @param host IP del gateway.
	 * @param port Puerto del gateway (para el servicio singleton).
	 * @param timeOut Tiempo de espera de respuesta.
	 */
	public GwSingletonValueClient(String host, int port, int timeOut) {
		RunTime rt = RunTime.get();
		// The store, terminal, transaction and checker numbers are captured once here, so later
		// changes on the terminal are not seen by this client.
		client = new SingletonValueClient(SingletonValueClient.createGatewayClient(host, port, timeOut, true),
			rt.terminal.getSto_nbr(), rt.terminal.getTerminalNumber(),
			rt.terminal.getTransactionNumber(), rt.terminal.getCheckerNumber());
	}
	
	/**
	 * Incrementa el valor del singleton.
	 */
	public void increment(){
		client.increment();
	}
	
	/**
	 * Pide de nuevo el valor sin incrementarlo.
	 */
	public void query(){
		client.query();
	}
	
	/**
	 * @return Si la ultima peticion fue correcta.
	 */
	public boolean isOk(){
		return client.isOk();
	}
	
	/**
	 * Devuelve el valor local del singleton.
	 * @return Valor local del singleton.
	 */
	public long getValue(){
		return client.getValue();
	}
}
