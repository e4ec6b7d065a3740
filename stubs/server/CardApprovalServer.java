// Stand-in for the order site's card approval, a billing service (not the real one): every payment
// is unpaid unless the OTC number it carries was approved by a test's own call to approve.
package server;

import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CardApprovalServer extends StubServer {
    private final Set<String> approved = new HashSet<String>();

    public CardApprovalServer(String baseUrl) throws IOException {
        super(baseUrl);
    }

    @Override
    protected synchronized String answer(String path, String body) throws Exception {
        if (!path.equals("/payment/card/approval")) {
            throw new IllegalArgumentException("no such page: " + path);
        }
        boolean success = approved.contains(new JSONObject(body).getJSONObject("body").getString("otcNum"));
        return new JSONObject()
                .put("success", success)
                .put("txDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("data", new JSONObject().put("resultMsg", success ? "approved" : "unpaid"))
                .toString();
    }

    public synchronized void approve(String otcNum) {
        approved.add(otcNum);
    }

    public synchronized void clear() {
        approved.clear();
    }
}
