package com.pelvatix.qos;

import java.net.InetAddress;

/**
 * Used for filter related operations
 */

public class QoSFilter {

    /** Filter specific inet address for transmission */
    public InetAddress tx_ip;
    
    /** Filter specific inet address for reception */
    public InetAddress rx_ip;
    
    /** Starting transmission port */
    public int begin_tx_port;
   
    /** Ending transmission port */
    public int end_tx_port;

    /** Starting reception port */
    public int begin_rx_port;

    /** Ending reception port */
    public int end_rx_port;

}
