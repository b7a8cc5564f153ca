/*
 * Holds a category's display name and its term id.
 */
package ir.telrolio.sanjesh.model;

public class category {
    public String name;
    public int term_id;
}
