// Stand-in for the payment service (the address Constant.getPayUrl() reads from the manifest meta-data
// PAY_URL): a small HTTP server on 127.0.0.1:8092. basePay/tradeResult.e?tradeId=.. answers status "0"
// (unpaid) for every trade except those a test's own call to markPaid(tradeId) marked ("1");
// basePay/pay.e?tradeId=..&paidfee=.. is the payment page WebPayAct opens: a plain page with no way to pay.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PayServer {

    public static final int PORT = 8092;

    private static HttpServer server;
    private static final Set<String> paidTrades = new HashSet<String>();

    private PayServer() {
    }

    /** Starts the server on 127.0.0.1:8092; later calls do nothing. */
    public static synchronized void start() {
        if (server == null) {
            server = AppServer.listen(PORT);
            server.createContext("/basePay/tradeResult.e", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String tradeId = AppServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("tradeId");
                    Map<String, Object> answer = new LinkedHashMap<String, Object>();
                    answer.put("tradeId", tradeId);
                    answer.put("status", isPaid(tradeId) ? "1" : "0");
                    AppServer.send(exchange, 200, "application/json", AppServer.GSON.toJson(answer));
                }
            });
            server.createContext("/basePay/pay.e", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    Map<String, String> q = AppServer.parseQuery(exchange.getRequestURI().getRawQuery());
                    String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>支付</title></head><body>"
                            + "<h3>订单支付</h3>"
                            + "<p>订单号：" + escape(q.get("tradeId")) + "</p>"
                            + "<p>金额：" + escape(q.get("paidfee")) + " 元</p>"
                            + "<p>支付服务不可用，此处无法支付。</p>"
                            + "</body></html>";
                    AppServer.send(exchange, 200, "text/html", page);
                }
            });
            server.start();
        }
    }

    /** Marks a trade paid: only a test's own call does this. */
    public static synchronized void markPaid(String tradeId) {
        paidTrades.add(tradeId);
    }

    /** Forgets every mark: all trades are unpaid again. */
    public static synchronized void reset() {
        paidTrades.clear();
    }

    private static synchronized boolean isPaid(String tradeId) {
        return tradeId != null && paidTrades.contains(tradeId);
    }

    private static String escape(String text) {
        if (text == null)
            return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
