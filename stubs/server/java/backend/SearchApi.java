/* Backend stand-in (see BackendServer): regions, search keywords and the company search. */
package backend;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class SearchApi {
    /** One company of data/companies.json; capital in 万元, phone a landline, mobile a mobile. */
    static class Company {
        String name, phone, mobile, address, district, representative, status, industry, found, type, scope;
        int capital;
    }

    static void register(BackendServer s) throws java.io.IOException {
        List<Object> regions = s.readData("regions.json", new TypeToken<List<Object>>() { }.getType());
        List<Company> companies = s.readData("companies.json", new TypeToken<List<Company>>() { }.getType());
        Map<String, List<String>> keywords = new ConcurrentHashMap<>();
        s.state.put("search_records", keywords);

        s.route("GetCityList", req -> {
            req.user();
            return regions;
        });
        s.route("AddSearchRecord", req -> {
            String word = req.get("keywords");
            if (word.isEmpty()) {
                throw new BackendServer.Reply("00", "请输入关键字", null);
            }
            keywords.computeIfAbsent(req.user().appuser_id, k -> new CopyOnWriteArrayList<>()).add(word);
            return "";
        });
        // Keyword in the name (also in the scope when scopeFlag is 1; in the address for SL), a
        // region code (a province or city code ends in 00 pairs and takes in all below it), 1 in
        // phoneStatus/telephoneStatus for a mobile/landline, equal status, type and industry, and
        // regCapita "from-to" in 万元 (either end may be empty).
        s.route("GetCompanyList", req -> {
            req.user();
            String word = req.get("keywords");
            String region = req.get("districtCode").replaceAll("(00)+$", "");
            String[] capital = req.get("regCapita").split("-", -1);
            List<Company> found = new ArrayList<>();
            for (Company c : companies) {
                boolean text = req.get("SL").isEmpty() ? c.name.contains(word)
                        || req.get("scopeFlag").equals("1") && c.scope.contains(word) : c.address.contains(word);
                if (text && c.district.startsWith(region)
                        && (!req.get("phoneStatus").equals("1") || !c.mobile.isEmpty())
                        && (!req.get("telephoneStatus").equals("1") || !c.phone.isEmpty())
                        && matches(req.get("foundStatus"), c.status) && matches(req.get("entType"), c.type)
                        && matches(req.get("industry"), c.industry)
                        && (capital[0].isEmpty() || c.capital >= Double.parseDouble(capital[0]))
                        && (capital.length < 2 || capital[1].isEmpty() || c.capital < Double.parseDouble(capital[1]))) {
                    found.add(c);
                }
            }
            return found;
        });
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }
}
