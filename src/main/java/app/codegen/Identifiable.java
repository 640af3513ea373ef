/*
 * Adds no members to Named; implementers supply only getName.
 */
package app.codegen;

public interface Identifiable extends Named {

}
