// Stand-in for the public exchange-rate web service that CurrencyRatesReader asks, which can't be
// had here. A small HTTP responder on this machine: the reader's URL stays as written and the
// JVM's HTTP proxy setting (useAsProxy) sends its request here. Each pair of the request is priced
// from the reference table (units per USD), read on every request: the rate is quote/base, the bid
// and ask lie 0.05% below and above it. A pair it can't price gets 404.
package rates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RateService {

    /**
     * Captures the text inside the parentheses, e.g. "EURUSD","USDJPY" from where pair in
     * ("EURUSD","USDJPY"), after the request line is URL-decoded.
     */
    private static final Pattern PAIRS = Pattern.compile("where pair in \\(([^)]*)\\)");
    /**
     * A rate of 1.2 gives ask 1.2006 and bid 1.1994.
     */
    private static final double HALF_SPREAD = 0.0005;

    /**
     * Read again on every request, so edits to the table apply to the next request without a
     * restart.
     */
    private final Path table;
    private final ServerSocket serverSocket;

    public RateService(Path table) throws IOException {
        this.table = table;
        // Port 0 takes any free port, so callers learn it from getPort; binding to loopback keeps
        // it reachable from this machine only.
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // A daemon thread, so an unclosed service does not keep the JVM alive.
        Thread thread = new Thread(this::serve, "rate-service");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Sends the JVM's plain HTTP requests through this service.
     */
    public void useAsProxy() {
        // These properties act only on plain http URLs; proxied requests carry the full URL in the
        // request line, which is where answer looks for the pair list.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void close() throws IOException {
        // Closing makes the blocked accept throw, and the loop then sees isClosed and stops.
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            // Connections are served one at a time, and each socket is closed after its single
            // answer, as the Connection: close header announces.
            try (Socket socket = serverSocket.accept()) {
                answer(socket);
            } catch (IOException e) {
                // a closed socket ends the loop; a broken request ends only itself
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        String line;
        // Headers are skipped up to the blank line; a request body is never read.
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // headers are not needed
        }
        int status = 200;
        String body;
        Matcher matcher = PAIRS.matcher(requestLine == null ? ""
                : URLDecoder.decode(requestLine, "UTF-8"));
        if (!matcher.find()) {
            status = 400;
            body = "no pair list";
        } else {
            try {
                // Includes table parse errors: Double.valueOf throws NumberFormatException, a
                // subclass of IllegalArgumentException, so a bad number becomes a 404 carrying its
                // message.
                body = quote(matcher.group(1), readTable());
            } catch (IllegalArgumentException e) {
                status = 404;
                body = e.getMessage();
            }
        }
        // Content-Length counts UTF-8 bytes, not characters.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: text/xml; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private Map<String, Double> readTable() throws IOException {
        Map<String, Double> perUsd = new HashMap<>();
        for (String row : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            String[] cells = row.trim().split("\\s+");
            // Rows with more or fewer than two cells, or starting with #, are skipped; for a code
            // listed twice, the later row wins.
            if (cells.length == 2 && !cells[0].startsWith("#")) {
                perUsd.put(cells[0], Double.valueOf(cells[1]));
            }
        }
        return perUsd;
    }

    private String quote(String pairList, Map<String, Double> perUsd) {
        Date now = new Date();
        String date = new SimpleDateFormat("M/d/yyyy", Locale.US).format(now);
        // 12-hour clock with lower-case am/pm, e.g. 9:05am.
        String time = new SimpleDateFormat("h:mma", Locale.US).format(now).toLowerCase(Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query><results>");
        for (String quoted : pairList.split(",")) {
            // Quotes and spaces are stripped, and empty entries, such as one after a trailing
            // comma, are skipped.
            String pair = quoted.replace("\"", "").trim();
            if (pair.isEmpty()) {
                continue;
            }
            // The first three letters name the base; the quote is looked up only when the pair has
            // exactly six letters.
            Double base = perUsd.get(pair.substring(0, Math.min(3, pair.length())));
            Double quote = pair.length() == 6 ? perUsd.get(pair.substring(3)) : null;
            if (base == null || quote == null) {
                // One unpriceable pair fails the whole response, even if the others could be
                // priced.
                throw new IllegalArgumentException("can't price " + pair);
            }
            // Both values are units per USD, so quote/base gives quote units per base unit: EUR
            // 0.86 and JPY 150 give EURJPY = 150/0.86 ≈ 174.4186.
            double rate = quote / base;
            xml.append("<rate id=\"").append(pair).append("\">")
                    .append("<Name>").append(pair, 0, 3).append('/').append(pair.substring(3)).append("</Name>")
                    .append("<Rate>").append(number(rate)).append("</Rate>")
                    .append("<Date>").append(date).append("</Date>")
                    .append("<Time>").append(time).append("</Time>")
                    .append("<Ask>").append(number(rate * (1 + HALF_SPREAD))).append("</Ask>")
                    .append("<Bid>").append(number(rate * (1 - HALF_SPREAD))).append("</Bid>")
                    .append("</rate>");
        }
        return xml.append("</results></query>").toString();
    }

    private static String number(double value) {
        // Rounds the exact binary value to 7 significant digits, e.g. 1/3 gives 0.3333333;
        // toString switches to exponent form for very small values.
        return new BigDecimal(value).round(new MathContext(7)).toString();
    }
}
