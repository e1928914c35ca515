/*
 * Subclass of GoProWebDocument that adds no members; its default constructor runs
 * GoProWebDocument's no-argument constructor.
 */
package net.torterex.web;

public class PageLayout extends GoProWebDocument {

}
