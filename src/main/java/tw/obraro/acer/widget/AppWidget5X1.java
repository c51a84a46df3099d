/*
 * Inherits all of AppWidget4X1's behaviour; only the class name differs.
 */
package tw.obraro.acer.widget;

public class AppWidget5X1 extends AppWidget4X1 {
}
