package net.torterex.util;

/**
 * Checked exception carrying only a message, with no cause.
 */
public class SerialNumberException extends Exception
{
  static final String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/util/SerialNumberException.java 1     23.06.03 15:17 Usr $";

  public SerialNumberException(String msg)
  {
    super(msg);
  }
}
