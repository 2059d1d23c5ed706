/*
 * Every M-Send.req is confirmed Ok and kept for the host to read, and nothing is ever relayed to
 * its recipients, unlike a carrier's MMSC, which passes the message on; the confirmation's
 * Message-ID is simply "mid-" plus the running count of requests kept.
 */
package standin.phone;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the carrier's MMSC (the MMS relay the phone posts PDUs to over HTTP), on loopback,
 * for the host under Robolectric. It takes an M-Send.req posted to any path, keeps it, and answers
 * an M-Send.conf with the request's Transaction-ID, Response-Status Ok (128) and a new Message-ID;
 * any other PDU is answered with HTTP 400. The host reads back what was sent with {@link #getSent}.
 */
public class LoopbackMmsc {

    private final HttpServer server;
    private final List<SendReq> sent = new CopyOnWriteArrayList<SendReq>();

    public LoopbackMmsc() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            GenericPdu pdu = "POST".equals(exchange.getRequestMethod()) ? new PduParser(body, false).parse() : null;
            if (!(pdu instanceof SendReq)) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            SendReq req = (SendReq) pdu;
            sent.add(req);
            byte[] conf = sendConf(req.getTransactionId(), ("mid-" + sent.size()).getBytes());
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
            exchange.sendResponseHeaders(200, conf.length);
            OutputStream out = exchange.getResponseBody();
            out.write(conf);
            out.close();
        });
        server.start();
    }

    /** The url to post to, e.g. http://127.0.0.1:PORT/mms. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mms";
    }

    public List<SendReq> getSent() {
        return sent;
    }

    public void stop() {
        server.stop(0);
    }

    /** M-Send.conf: message type, Transaction-ID, version 1.2, Response-Status, Message-ID. */
    private static byte[] sendConf(byte[] transactionId, byte[] messageId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8c);
        out.write(0x81);
        out.write(0x98);
        out.write(transactionId, 0, transactionId.length);
        out.write(0);
        out.write(0x8d);
        out.write(0x92);
        out.write(0x92);
        out.write(0x80);
        out.write(0x8b);
        out.write(messageId, 0, messageId.length);
        out.write(0);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
