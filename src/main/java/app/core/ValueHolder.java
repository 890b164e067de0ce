/*
 * Mutable bean holding three independent strings, with plain getters and setters and no checks;
 * every field starts as null.
 */
package app.core;

public class ValueHolder {

    private String first, second, third;

    public String getThird() {
        return this.third;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
