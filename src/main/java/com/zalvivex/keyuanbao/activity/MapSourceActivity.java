package com.zalvivex.keyuanbao.activity;

import java.util.List;

/**
 * The map-leads entry of the tools tab, a plain screen with its title and a back button. Its
 * nested classes carry the region tree of GetCityList (Entity0) and a flat region name with its
 * code (Entity1).
 */
public class MapSourceActivity extends PlainActivity {

    /** A province with its cities, each with its areas, as GetCityList's data lists them. */
    public static class Entity0 {
        private String province;
        private String code;
        private List<City> cityList;

        public String getProvince() {
            return province;
        }

        public String getCode() {
            return code;
        }

        public List<City> getCityList() {
            return cityList;
        }

        public static class City {
            private String city;
            private String code;
            private List<Area> areaList;

            public String getCity() {
                return city;
            }

            public String getCode() {
                return code;
            }

            public List<Area> getAreaList() {
                return areaList;
            }
        }

        public static class Area {
            private String area;
            private String code;

            public String getArea() {
                return area;
            }

            public String getCode() {
                return code;
            }
        }
    }

    /** One region's name and code. */
    public static class Entity1 {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
