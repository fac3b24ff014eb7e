/*
 * Interface with one method that returns a string value.
 */
package unnamed;

interface ValueProvider {
    String getValue();
}
