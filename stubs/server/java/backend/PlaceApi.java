/*
 * Backend stand-in (see BackendServer) for Amap's place servers, which the Amap stand-ins in
 * stubs/android ask: reverse geocoding (Regeo) and keyword POI search (PoiSearch) over the places
 * in data/places.json, by city/adcode, distance from a centre and page.
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class PlaceApi {
    static class Place {
        String name, tel, address, province, city, district, adcode, citycode;
        double lat, lng;
    }

    /** Beyond this no place is near enough to name the region. */
    static final double REGION_METRES = 50000;

    static void register(BackendServer s) throws IOException {
        final List<Place> places = s.readData("places.json", new TypeToken<List<Place>>() { }.getType());
        s.route("Regeo", req -> {
            double lat = Double.parseDouble(req.get("lat"));
            double lng = Double.parseDouble(req.get("lng"));
            Place near = null;
            for (Place p : places) {
                if (near == null || metres(lat, lng, p) < metres(lat, lng, near)) {
                    near = p;
                }
            }
            if (near == null || metres(lat, lng, near) > REGION_METRES) {
                return BackendServer.map("country", "", "province", "", "city", "", "district", "", "township", "",
                        "adcode", "", "citycode", "", "formatAddress", "", "poiName", "");
            }
            String radius = req.get("radius");
            boolean inRadius = !radius.isEmpty() && metres(lat, lng, near) <= Double.parseDouble(radius);
            return BackendServer.map("country", "中国", "province", near.province, "city", near.city,
                    "district", near.district, "township", "", "adcode", near.adcode, "citycode", near.citycode,
                    "formatAddress", near.province + near.city + near.district + near.address,
                    "poiName", inRadius ? near.name : "");
        });
        s.route("PoiSearch", req -> {
            String keywords = req.get("keywords").trim();
            String city = req.get("city");
            boolean cityLimit = Boolean.parseBoolean(req.get("cityLimit"));
            boolean bound = !req.get("radius").isEmpty();
            List<Place> found = new ArrayList<>();
            for (Place p : places) {
                if (keywords.isEmpty() || !(p.name.contains(keywords) || p.address.contains(keywords))) {
                    continue;
                }
                if (cityLimit && !city.isEmpty() && !(city.equals(p.adcode) || city.equals(p.citycode)
                        || city.equals(p.city) || city.equals(p.adcode.substring(0, 4) + "00"))) {
                    continue;
                }
                if (bound && metres(Double.parseDouble(req.get("lat")), Double.parseDouble(req.get("lng")), p)
                        > Double.parseDouble(req.get("radius"))) {
                    continue;
                }
                found.add(p);
            }
            if (bound) {
                double lat = Double.parseDouble(req.get("lat"));
                double lng = Double.parseDouble(req.get("lng"));
                found.sort(Comparator.comparingDouble(p -> metres(lat, lng, p)));
            }
            int size = Integer.parseInt(req.get("pageSize"));
            int from = (Integer.parseInt(req.get("page")) - 1) * size;
            return from >= found.size() ? new ArrayList<Place>() : found.subList(from, Math.min(found.size(), from + size));
        });
    }

    /** Great-circle distance in metres. */
    static double metres(double lat, double lng, Place p) {
        double dLat = Math.toRadians(p.lat - lat);
        double dLng = Math.toRadians(p.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(p.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
