package com.zalvivex.keyuanbao.model;

/** One exported row as the Excel screen shows it: name, phone, address and, for company records, the legal representative. */
public class MapModel {
    private final String name;
    private final String phone;
    private final String address;
    private final String legalRepresentative;

    public MapModel(String name, String phone, String address, String legalRepresentative) {
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.legalRepresentative = legalRepresentative;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getLegalRepresentative() {
        return legalRepresentative;
    }
}
