package app.model;

import java.io.Serializable;

/**
 * One reminder-help entry: a phone brand and its help text.
 */
public class FaqItem implements Serializable {

    private String brand;
    private String help;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }


}
