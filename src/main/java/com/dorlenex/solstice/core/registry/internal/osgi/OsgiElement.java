/*
 * Common base for the OSGi adapters. It holds one non-null wrapped object, and hashCode, equals
 * and toString all follow that object, so wrappers of the same class around equal objects can
 * serve interchangeably as set members or map keys.
 */
package com.dorlenex.solstice.core.registry.internal.osgi;

import java.util.Objects;

abstract class OsgiElement<T> {

	private final T element;

	OsgiElement(T element) {
		Objects.requireNonNull(element);
		this.element = element;
	}

	final T getElement() {
		return element;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(element);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		@SuppressWarnings("unchecked")
		OsgiElement<T> other = (OsgiElement<T>) obj;
		return Objects.equals(element, other.element);
	}

	@Override
	public final String toString() {
		return element.toString();
	}

}
