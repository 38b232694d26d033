/*
 * Immutable pair whose equality compares both values, treating two nulls as equal, with a hash
 * that matches. Only the first element has a getter, though both elements count in equals and
 * hashCode.
 */
package com.baidu.game.publish.base.channel3;

final class Pair<A, B> {

    private final A a;
    private final B b;


    private Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<A, B>(a, b);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so only another Pair can be equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Pair other = (Pair) obj;
        if (a == null) {
            if (other.a != null)
                return false;
        } else if (!a.equals(other.a))
            return false;
        if (b == null) {
            if (other.b != null)
                return false;
        } else if (!b.equals(other.b))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Nulls hash as 0, so Pair.of(null, null) gives 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((a == null) ? 0 : a.hashCode());
        result = prime * result + ((b == null) ? 0 : b.hashCode());
        return result;
    }

    public A getFirst() {
        return a;
    }

}
