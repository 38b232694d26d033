/*
 * Holds two mutable public values, and equality and hashing both come from the two components.
 */
package com.baidu.game.publish.base.session;

public class Pair<F, S> {

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
	
	public F first;
	public S second;
		
	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
	         if (!(o instanceof Pair)) { return false; }
	         Pair<F, S> that;
	         try {
	             that = (Pair<F, S>) o;
	         } catch (ClassCastException e) {
	             return false;
	         }

	         // Both components must be non-null, or equals throws NullPointerException, and the
	         // same holds for hashCode.
	         return (this.first.equals(that.first) && this.second.equals(that.second));

	}
	
	@Override
	public int hashCode() {
		
		int result = 17;
		result = 31 * result + first.hashCode();
		// The result is 16337 + 31·h1 + h2, so component hash codes 1 and 2 give 16370.
		result = 31 * result + second.hashCode();
		return result;
	}

}
