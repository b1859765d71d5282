/*
 * Empty marker interface; SaveSpeedTestTask casts its instance to SpeedTestDaoImpl.
 */
package app.cache;

public interface CacheStore {
}
