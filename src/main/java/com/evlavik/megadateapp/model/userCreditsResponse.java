/*
 * Holds one Credits object with abo_coins and purchase_coins strings.
 */
package com.evlavik.megadateapp.model;

public class userCreditsResponse {
    /**
     * Inner (non-static) class: code that builds one needs an enclosing userCreditsResponse, as in
     * outer.new Credits(). Coin values stay strings and are not parsed.
     */
    public class Credits {

        private String abo_coins;
        private String purchase_coins;

        public String getAbo_coins() {
            return abo_coins;
        }

        public void setAbo_coins(String abo_coins) {
            this.abo_coins = abo_coins;
        }

        public String getPurchase_coins() {
            return purchase_coins;
        }

        public void setPurchase_coins(String purchase_coins) {
            this.purchase_coins = purchase_coins;
        }

    }

    public Credits getCredits() {
        return credits;
    }

    public void setCredits(Credits credits) {
        this.credits = credits;
    }

    private Credits credits;
}
