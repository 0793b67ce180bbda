/*
 * Immutable holder for one stored entry: every field is set once by the constructor and only read
 * back through getters. favStatus is kept as text such as "true" or "false", and EntryViewActivity
 * turns it into the checkbox state with Boolean.parseBoolean.
 */
package com.soldaza.pstore;

//one decrypted password entry
class Entry {

    private int id;
    private String username, password, website, name, category, favStatus, notes;

    Entry(int id, String username, String password, String website, String name, String category, String favStatus, String notes) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.website = website;
        this.name = name;   //stored as desc
        this.category = category;
        this.favStatus = favStatus;
        this.notes = notes;
    }

    int getId() {
        return id;
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    String getWebsite() {
        return website;
    }

    String getName() {
        return name;
    }

    String getCategory() {
        return category;
    }

    String getFavStatus() {
        return favStatus;
    }

    String getNotes() {
        return notes;
    }

    /**
     * For website "bank" this gives "icons/bank.png", the same path the icon grid in
     * EntryViewActivity builds, so picking an icon and showing it agree. A null website yields
     * "icons/null.png" by string concatenation.
     */
    String getIconPath() {
        return "icons/" + website + ".png";   //icon of the website in the assets
    }
}
