// Stand-in for the stamp server (not the real one): keeps every form the app posts to it (member
// registrations, order records) and answers each with how many records of that kind it holds for
// that member.
package server;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StampServer extends StubServer {
    private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

    public StampServer(String baseUrl) throws IOException {
        super(baseUrl);
    }

    @Override
    protected synchronized String answer(String path, String body) throws Exception {
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put("path", path);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                record.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        records.add(record);
        return "{\"result\":\"ok\",\"count\":" + records(path, record.get("mid")).size() + "}";
    }

    /** The records posted to path, for the member mid (any member where mid is null). */
    public synchronized List<Map<String, String>> records(String path, String mid) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> record : records) {
            if (record.get("path").equals(path) && (mid == null || mid.equals(record.get("mid")))) {
                found.add(record);
            }
        }
        return found;
    }

    public synchronized void clear() {
        records.clear();
    }
}
