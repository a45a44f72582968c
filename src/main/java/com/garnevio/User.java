/*
 * Holds one customer's names, email, phone and id. The id and phone are fixed at construction,
 * while the names and email have setters for profile edits, which SharedPrefManager.userLogin then
 * saves.
 */
package com.garnevio;

/**
 * The logged-in customer, as the login response gives it and SharedPrefManager stores it.
 */
class User {
    private String fName, lName, email, phone;
    private int id;

    User(String fName, String lName, String email, String phone, int id) {
        this.fName = fName;
        this.lName = lName;
        this.email = email;
        this.phone = phone;
        this.id = id;
    }

    int getId() {
        return id;
    }

    String getfName() {
        return fName;
    }

    void setfName(String fName) {
        this.fName = fName;
    }

    String getlName() {
        return lName;
    }

    void setlName(String lName) {
        this.lName = lName;
    }

    String getEmail() {
        return email;
    }

    void setEmail(String email) {
        this.email = email;
    }

    String getPhone() {
        return phone;
    }
}
