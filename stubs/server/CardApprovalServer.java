// Stand-in for the order site's card approval, a billing service (not the real one): every payment
// is unpaid unless the OTC number it carries was approved by a test's own call to approve. It keeps
// the OTC numbers it was asked about.
package server;

import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CardApprovalServer extends StubServer {
    private final Set<String> approved = new HashSet<String>();
    private final List<String> asked = new ArrayList<String>();

    public CardApprovalServer(String baseUrl) throws IOException {
        super(baseUrl);
    }

    @Override
    protected synchronized String answer(String path, String body) throws Exception {
        if (!path.equals("/payment/card/approval")) {
            throw new IllegalArgumentException("no such page: " + path);
        }
        String otcNum = new JSONObject(body).getJSONObject("body").getString("otcNum");
        asked.add(otcNum);
        boolean success = approved.contains(otcNum);
        return new JSONObject()
                .put("success", success)
                .put("txDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("data", new JSONObject().put("resultMsg", success ? "approved" : "unpaid"))
                .toString();
    }

    public synchronized void approve(String otcNum) {
        approved.add(otcNum);
    }

    public synchronized List<String> asked() {
        return new ArrayList<String>(asked);
    }

    public synchronized void clear() {
        approved.clear();
        asked.clear();
    }
}
