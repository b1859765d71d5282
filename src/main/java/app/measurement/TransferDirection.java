/*
 * Transfer directions whose names fill the data-use DIRECTION column.
 */
package app.measurement;

public enum TransferDirection {
    DOWNLOAD,
    UPLOAD
}
