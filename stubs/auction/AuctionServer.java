/*
 * Answers each auction POST with the same fixed bids, one per offer for every imp, and reads
 * nothing from the request but its id and the imp ids, so floors and formats in the request change
 * nothing. A real auction server instead gets its bids from bidders for each request. It records
 * and prints every request, and answers bad auction JSON with 400. The error-log and event paths
 * get an empty 200, and any other path gets 404.
 */
package auction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the auction server, an ad service that is not rebuilt here. On a loopback port it
 * answers POST /openrtb2/auction with one bid per offer it was started with for each imp of the
 * request (ids from the request, targeting, and win, imp and load event URLs back to itself),
 * accepts POST /logs/error and the event GETs, and records and prints everything it receives.
 * Start it from code with {@link #start}, or as a command:
 * {@code AuctionServer "seat:price:html|video[:rewardLabel:rewardAmount],..." [port]}.
 */
public class AuctionServer {

    /**
     * One bid the server makes for every imp.
     */
    public static class Offer {
        public final String seat;
        public final double price;
        public final boolean video;
        public String rewardLabel;
        public int rewardAmount;
        /** Seconds the bid stays valid. */
        public long exp = 300;

        public Offer(String seat, double price, boolean video) {
            this.seat = seat;
            this.price = price;
            this.video = video;
        }

        /**
         * Parses "seat:price:html|video[:rewardLabel:rewardAmount]", comma separated.
         */
        public static List<Offer> parse(String spec) {
            final List<Offer> offers = new ArrayList<>();
            for (String item : spec.split(",")) {
                final String[] parts = item.trim().split(":");
                final Offer offer = new Offer(parts[0], Double.parseDouble(parts[1]), "video".equals(parts[2]));
                if (parts.length > 4) {
                    offer.rewardLabel = parts[3];
                    offer.rewardAmount = Integer.parseInt(parts[4]);
                }
                offers.add(offer);
            }
            return offers;
        }
    }

    private final List<Offer> offers;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private AuctionServer(List<Offer> offers, int port) throws IOException {
        this.offers = offers;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AuctionServer start(List<Offer> offers, int port) throws IOException {
        return new AuctionServer(offers, port);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The auction URL the adapter is initialized with. */
    public String url() {
        return base() + "/openrtb2/auction";
    }

    /**
     * What was received, "METHOD /path?query body", for the entries that start with the prefix.
     */
    public List<String> received(String prefix) {
        final List<String> matching = new ArrayList<>();
        synchronized (received) {
            for (String entry : received) {
                if (entry.startsWith(prefix)) {
                    matching.add(entry);
                }
            }
        }
        return matching;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final String path = exchange.getRequestURI().getPath();
        final String entry = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        received.add(entry);
        System.out.println("[auction stand-in] " + entry);
        int status = 200;
        String answer = "";
        if (path.equals("/openrtb2/auction")) {
            try {
                answer = auction(new JSONObject(body)).toString();
            } catch (JSONException exception) {
                status = 400;
                answer = exception.getMessage();
            }
        } else if (!path.equals("/logs/error") && !path.startsWith("/events/")) {
            status = 404;
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject auction(JSONObject request) throws JSONException {
        final JSONArray seatbids = new JSONArray();
        final JSONArray imps = request.getJSONArray("imp");
        for (int i = 0; i < imps.length(); i++) {
            final String impId = imps.getJSONObject(i).getString("id");
            for (Offer offer : offers) {
                final String events = base() + "/events/%s?seat=" + offer.seat + "&imp=" + impId;
                final JSONObject ext = new JSONObject().put("prebid", new JSONObject()
                        .put("type", offer.video ? "video" : "banner")
                        .put("bidid", request.getString("id") + "-" + offer.seat)
                        .put("targeting", new JSONObject().put("hb_bidder", offer.seat)
                                .put("hb_pb", String.format(Locale.ROOT, "%.2f", offer.price)))
                        .put("events", new JSONObject().put("win", String.format(events, "win"))
                                .put("imp", String.format(events, "imp")).put("load", String.format(events, "load"))));
                if (offer.rewardLabel != null) {
                    ext.put("passthrough", new JSONObject().put("reward", new JSONObject()
                            .put("label", offer.rewardLabel).put("amount", offer.rewardAmount)));
                }
                final JSONObject bid = new JSONObject()
                        .put("id", impId + "-" + offer.seat)
                        .put("impid", impId)
                        .put("price", offer.price)
                        .put("adm", offer.video ? vast(offer) : "<html><body><h1>Ad by " + offer.seat + "</h1></body></html>")
                        .put("adomain", new JSONArray().put(offer.seat + ".test"))
                        .put("exp", offer.exp)
                        .put("nurl", String.format(events, "nurl") + "&price=${AUCTION_PRICE}")
                        .put("ext", ext);
                seatbids.put(new JSONObject().put("seat", offer.seat).put("bid", new JSONArray().put(bid)));
            }
        }
        return new JSONObject().put("id", request.getString("id")).put("cur", "USD").put("seatbid", seatbids);
    }

    private String vast(Offer offer) {
        return "<VAST version=\"3.0\"><Ad id=\"" + offer.seat + "\"><InLine><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\"><![CDATA[" + base()
                + "/media/" + offer.seat + ".mp4]]></MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>";
    }

    public static void main(String[] args) throws IOException {
        final AuctionServer server = start(Offer.parse(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Auction stand-in at " + server.url());
    }
}
