/*
 * Runs a background thread that drains incoming ESS messages from the connection queue. News is
 * buffered for later collection, and authorization responses are recorded in the shared
 * PendingAuthorizations before an event is published. On each pass the thread also sends an echo
 * test once the echo interval has elapsed, then sleeps. The owner builds the consumer and calls
 * start once, other threads read news with hasNews and getAndClearNews, and setKilled(true) stops
 * the loop.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.ess.AuthorizationResponse;
import com.norsarel.asr.xml.ess.EchoTestResponse;
import com.norsarel.asr.xml.ess.ReceiveNews;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class EssMessageConsumer {
	private final EssMessages handler;
	private final EssMessageQueue connection;
	private final Thread publisher;
	private final PendingAuthorizations authorizations;
	private final List<ReceiveNews> newsList;
	private boolean killed = false;

	private class MessageConsumer implements Runnable {

		/**
		 * Captured when the Runnable is created in the outer constructor, so the first echo is due
		 * one interval after construction rather than after start.
		 */
		Date date = GregorianCalendar.getInstance().getTime();
		long time = date.getTime();

        @Override
        public void run() {

            Thread.currentThread().setName("ESS::MessageConsumer");

            while (!isKilled()) {

                // The returned object is dispatched by type; types other than news and
                // authorization responses pass through with no effect.
                Object xml = connection.get();

                // Verifica si el mensaje es de tipo news
                if (xml instanceof ReceiveNews) {
                    ReceiveNews news = (ReceiveNews) xml;
                    synchronized (newsList) {
                        newsList.add(news);
                    }
                }

                // Verifica si el mensaje es de autorizacion
                if (xml instanceof AuthorizationResponse) {
                    AuthorizationResponse a = (AuthorizationResponse) xml;
                    // The response text is parsed with Integer.parseInt, so a non-numeric value
                    // throws NumberFormatException and ends this thread. An empty message is
                    // passed on as null.
                    authorizations.setAuthorizationState(
                            a.getIDMessage(),
                            Integer.parseInt(a.getAuthorizationResponse()),
                            (a.getAuthorizationMessage() != null && a.getAuthorizationMessage().length() > 0 ? a.getAuthorizationMessage() : null));

                    // The event source is this Runnable, not the outer consumer, and the event is
                    // published only after the pending state has been updated.
                    Action.publishEvent(this, ActionEvent.ESS_AUTHORIZATION_RESPONSE, a);
                }

                // Verifica si el mensaje es de test con server
                if (xml instanceof EchoTestResponse) {

                }

                // Verifica los tiempos para realizar control de la conexion con echo test
                Date date = GregorianCalendar.getInstance().getTime();

                // With the default 30000 ms interval, an echo goes out on the first pass at least
                // 30 s after the previous one. Timing is checked once per loop, so the real gap
                // can exceed the interval by the sleep plus any wait in connection.get.
                if (date.getTime() - time >= EssConfig.MESSAGE_CONSUMER_ECHO_DELAY) {
                    handler.sendEchoTest();
                    time = date.getTime();
                }

                try {
                    // Fixed pause of MESSAGE_CONSUMER_DELAY between passes; an interrupt only cuts
                    // the sleep short, and the loop keeps running until killed.
                    Thread.sleep(EssConfig.MESSAGE_CONSUMER_DELAY);
                } catch (InterruptedException e) {

                }
            }
        }
	}

	EssMessageConsumer(EssMessages server, PendingAuthorizations authorizations)
    {
		this.connection = server.getConnection();
		this.handler = server;
		this.authorizations = authorizations;
		// The thread is created but not started here; start must be called exactly once, since
		// Thread.start throws IllegalThreadStateException on a second call.
		this.publisher = new Thread(new MessageConsumer());
		this.newsList = new ArrayList<ReceiveNews>();

	}

	List<ReceiveNews> getAndClearNews()
    {
		List<ReceiveNews> list = new ArrayList<ReceiveNews>();
		// Copy and clear happen under one lock, so news added by the consumer thread between them
		// is never lost.
		synchronized (newsList) {
			Iterator<ReceiveNews> iter = newsList.iterator();
			while (iter.hasNext()) {
				list.add(iter.next());
			}
			
			newsList.clear();
		}
		return list;
	}
	
	boolean hasNews() {
		
		synchronized (newsList) {
			if (this.newsList.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	void start() {
		this.publisher.start();
	}

	/**
	 * Synchronized so that a flag set from another thread is seen by the loop, which checks it
	 * only at the top of its next pass.
	 */
	synchronized boolean isKilled() {
		return this.killed;
	}

	synchronized void setKilled(boolean killed) {
		this.killed = killed;
	}

}
