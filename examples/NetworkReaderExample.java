/*
 * Connects to the host and port on its command line, prints each message the server sends on a
 * line of its own, and stops the reader when Enter is pressed.
 */
public class NetworkReaderExample{
  public static void main(String[] args) throws Exception{
    NetworkReader reader = new NetworkReader(new Client(){
      public void handleMessage(){
        System.out.println(message);
      }
    }, args[0], Integer.parseInt(args[1]));
    System.in.read();
    reader.stop();
  }
}
