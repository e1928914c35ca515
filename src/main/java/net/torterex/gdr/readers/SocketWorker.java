/*
 * Accepts TCP connections on one port and starts a SocketWorkerThread for each, which builds a
 * document for the SocketReader. stopThread clears the shared volatile flag, then connects locally
 * so the blocked accept returns and the loop ends.
 */
package net.torterex.gdr.readers;

import java.io.IOException;
import java.net.ServerSocket;

class SocketWorker extends Thread {
	ServerSocket ss;
	public SocketReader sr;
	volatile boolean run_thread;
	int port;
	SocketWorker(SocketReader io, int port) {
		super("SocketWorker");
		sr=io;
		this.port=port;	
		try {
			ss=new ServerSocket(port);
		}
		catch (IOException e) {
			sr.setError("creating socket "+ port, e);
			io.getRouter().getLog().error(e);
		} 
	}
	public boolean isExiting() {
		return !run_thread;
	}
	public SocketReader getSocketReader() {
		return sr;
	}
	public void stopThread() {
		run_thread=false;
		try {
			sr.getRouter().getLog().info("Closing socket");
			// Without this self-connection accept() would stay blocked until another client
			// arrived, and the cleared flag would go unseen.
			java.net.Socket socket = new java.net.Socket("localhost", port);
			socket.close();			
		}
		catch (java.io.IOException e) {
			sr.setError("closing socket", e);
			sr.getRouter().getLog().error(e);
			
		}
	}
	public void run() {
		if (ss == null) // the port could not be opened, as logged
			return;
		try {		
			run_thread=true;		
			while (run_thread) {
				new SocketWorkerThread(this, ss.accept()).start();		
			}
			ss.close();
		}
		catch (IOException e) {
			sr.setError("accepting connection", e);	
			sr.getRouter().getLog().error(e);	
		}
	}
}
