/*
 * Holds two values of independent types, each readable and replaceable through its own getter and
 * setter.
 */
package lanberio.utilities;

public class Pair<A, B> {

    private A obj1;
    private B obj2;

    public Pair(A obj1, B obj2) {
        setA(obj1);
        setB(obj2);
    }

    public A getA() {
        return obj1;
    }

    public void setA(A obj1) {
        this.obj1 = obj1;
    }

    public B getB() {
        return obj2;
    }

    public void setB(B obj2) {
        this.obj2 = obj2;
    }
}
