/*
 * The caller's side of a NetworkReader: the reader sets message, then calls handleMessage on its
 * own thread.
 */
public abstract class Client{
  String message;

  public abstract void handleMessage();
}
