package ru.beldador.otk.data.network.types;

/**
 * One value read from the building controller, such as a temperature, with its unit.
 */
public class Controllers {
    private String id;
    private String unit;
    private String value;
    private String title;

    public Controllers(String id, String unit, String value, String title) {
        this.id = id;
        this.unit = unit;
        this.value = value;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
