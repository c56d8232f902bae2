/*
 * Lists three device models, each tagged with a short label string.
 */
package cielo.orders.domain;

public enum DeviceModel {
    LIO_V1("V1"),

    LIO_V2("V2"),

    LIO_X("X");

    private String value;

    DeviceModel(String value) {
        this.value = value;
    }

}
