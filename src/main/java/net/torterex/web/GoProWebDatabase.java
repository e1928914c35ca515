/*
 * Empty class with no fields or methods; it holds no state and defines no behavior.
 */
package net.torterex.web;

public class GoProWebDatabase {

}
