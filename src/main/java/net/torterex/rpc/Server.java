package net.torterex.rpc;

public interface Server {

  static String ssid="$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/rpc/Server.java 1     23.06.03 15:17 dev $";

    int getSession( String user, String pass );

}
