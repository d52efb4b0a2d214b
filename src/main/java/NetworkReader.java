/*
 * Reads text messages from a TCP server on a background thread: the constructor connects and
 * starts the thread, and run collects characters up to each NUL, stores the text in the client's
 * message field and then calls its handleMessage. The loop keeps going only while thread still
 * names the running thread, so stop and close end it by setting that field to null. Read errors
 * are logged and printed, and reading starts again after an 8 ms pause.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Calendar;

/*
 * Reads NUL-terminated messages from the server and hands each one to the client.
 */
public class NetworkReader implements Runnable{
  Client client;
  Thread thread;
  private Socket socket;
  BufferedReader reader;
  PrintWriter writer;

  // Connects, wraps the socket's streams and starts reading on a thread of its own.
  public NetworkReader(Client client, String host, int port) throws IOException{
    socket = new Socket(host, port);
    reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    writer = new PrintWriter(socket.getOutputStream(), true);
    this.client = client;
    thread = new Thread(this);
    thread.start();
  }

  public void run(){
    while(Thread.currentThread() == thread){
      try{
        char[] ch = new char[1];
        while(reader.read(ch, 0, 1) != -1){
          StringBuffer buffer = new StringBuffer(8192);
          int read = 0;
          // The NUL ends a message and is not appended; the next outer read starts the next
          // message.
          while(ch[0] != '\0' && read != -1){
            buffer.append(ch[0]);
            read = reader.read(ch, 0, 1);
          }
          // Text cut off by the end of the stream without a NUL is dropped rather than handed on.
          if(read == -1){
            break;
          }
          // The message must be set before handleMessage is called, as it reaches the client only
          // through this field.
          this.client.message = buffer.toString();
          this.client.handleMessage();
        }
      }
      catch(IOException ioe){
        log("Read error from network server");
        ioe.printStackTrace();
      }
      try{
        Thread.sleep(8L);
      }
      catch(InterruptedException ie){
        return;
      }
    }
  }

  public void log(String message){
    Calendar now = Calendar.getInstance();
    // Calendar months count from 0, hence the +1; fields are not zero-padded, so 9:05 prints as
    // 9:5.
    String line = new StringBuffer("[").append(now.get(Calendar.MONTH) + 1).append('/').append(now.get(Calendar.DAY_OF_MONTH)).append('/')
        .append(now.get(Calendar.YEAR)).append(' ').append(now.get(Calendar.HOUR_OF_DAY)).append(':').append(now.get(Calendar.MINUTE))
        .append(':').append(now.get(Calendar.SECOND)).append("] ").append(message).append('\n').toString();
    System.out.print(line);
  }

  public void close(){
    try{
      reader.close();
      writer.close();
      socket.close();
      thread = null;
    }
    catch(IOException ioe){
      ioe.printStackTrace();
    }
  }

  public void stop(){
    // Clearing thread first ends the run loop even if close throws before it reaches its own
    // reset.
    thread = null;
    close();
  }

}
