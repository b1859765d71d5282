/*
 * Interface with no members, implemented by SnowManager as a type tag.
 */
package ui.snow;

public interface SnowHost {

}
