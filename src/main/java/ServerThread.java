/*
 * A thread that starts itself from its constructor. It opens a ServerSocket with a backlog of 6
 * and loops accepting clients, wrapping each socket, the database connection and the shared log
 * List in a new Session. Socket failures are logged and passed to Stop(), which closes the server
 * socket before halting the thread.
 */
import java.awt.List;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;

class ServerThread extends Thread{
    protected int m_Port;
    protected ServerSocket m_Server;
    protected Session m_Session;
    protected Connection m_Connection;
    List m_Log;

    public void Stop() {
	if (m_Server != null) {
	   try {
    	    m_Server.close();
    	    m_Log.addItem("Server is shutdown");
  	    m_Log.makeVisible(m_Log.countItems()-1);		
	  } catch (IOException e) {
     	    m_Log.addItem("Could not Close" + m_Port);
            m_Log.addItem(e.getMessage());
            m_Log.makeVisible(m_Log.countItems()-1);		
	  }
	}
	stop();
    }
      
    public ServerThread(int port,Connection connection,List Log) {
        // A port of 0 falls back to 1024.
        if (port != 0)   
	   m_Port = port;
	else 
	   m_Port = 1024;	
	m_Connection = connection;
	m_Log = Log;    
        // The thread begins here, so every field it reads must already be assigned above this
        // call.
        start();
    }

    public void run() {

        InitServer();
	while (true) {
	 try {	
	    m_Log.addItem("Waiting for Connect");
    	    // m_Session holds only the latest Session; each accepted connection replaces the
    	    // reference.
    	    m_Session  = new Session(m_Server.accept(),m_Connection,m_Log);
	    m_Log.addItem("User has attached");
	    m_Log.makeVisible(m_Log.countItems()-1);		
         } catch ( IOException e ) {
	    m_Log.addItem("Could not Accept" + m_Port);
            m_Log.addItem(e.getMessage());
            m_Log.makeVisible(m_Log.countItems()-1);		
            Stop();
         }
       }
    }
    
    protected void InitServer(){
	// The null check means the socket is created at most once per ServerThread.
	if (m_Server == null) {
 	 try {
    	    m_Server = new ServerSocket(m_Port,6);
	    m_Log.addItem("Socket server is up at port: "+m_Port);
	    m_Log.makeVisible(m_Log.countItems()-1);		
          } catch (IOException e) {
	    m_Log.addItem("Could not create socket:"+m_Port);
  	    m_Log.addItem(e.getMessage());	
	    m_Log.makeVisible(m_Log.countItems()-1);		
            Stop();
	  }
       }
    }
 }
