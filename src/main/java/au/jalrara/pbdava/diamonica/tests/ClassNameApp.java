/*
 * Prints the simple class name of String, that is String.
 */
package au.jalrara.pbdava.diamonica.tests;

public class ClassNameApp {

    public static void main(String[] args) {
        System.out.println(String.class.getSimpleName());
    }
}
