/*
 * Runs a NetworkReader against a loopback server on a free port and checks which messages reach
 * its Client.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NetworkReaderTest{
  @Test
  void handsOnEachWholeMessageInOrderUntilStopped() throws Exception{
    // A blocking queue, since handleMessage runs on the reader's own thread.
    LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
    try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))){
      NetworkReader reader = new NetworkReader(new Client(){
        public void handleMessage(){
          got.add(message);
        }
      }, "127.0.0.1", server.getLocalPort());
      try(Socket peer = server.accept(); OutputStream out = peer.getOutputStream()){
        // Each NUL ends a message, so the two NULs give an empty one, and the unterminated cut is
        // never handed on, even after the peer closes.
        out.write("one\0\0two\0cut".getBytes("US-ASCII"));
      }
      assertEquals("one", got.poll(5, TimeUnit.SECONDS));
      assertEquals("", got.poll(5, TimeUnit.SECONDS));
      assertEquals("two", got.poll(5, TimeUnit.SECONDS));
      assertNull(got.poll(200, TimeUnit.MILLISECONDS));
      // Kept in a local before stop, so the join waits on this same thread.
      Thread thread = reader.thread;
      reader.stop();
      thread.join(5000);
      assertFalse(thread.isAlive());
    }
  }
}
