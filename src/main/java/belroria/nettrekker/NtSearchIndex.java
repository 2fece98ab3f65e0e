/*
 * Declares an empty public class with no fields or methods.
 */
package belroria.nettrekker;

public class NtSearchIndex {
}
