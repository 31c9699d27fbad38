/*
 * Growable list of primitive booleans exposed as a List of Boolean. It keeps an array zzb whose
 * first zzc slots are live, and slots past zzc are ignored. Mutators unbox their argument and call
 * zza() before touching the array. add, addAll, remove and removeRange bump modCount for the
 * superclass's change tracking. Operations between two zzdu lists (addAll, equals) copy or compare
 * the arrays directly, while other collections fall back to the superclass. A shared empty
 * instance is built once, in the static block.
 */
package com.google.android.gms.internal.auth;

import messages.TwoIntMessage;

import sizes.GrowthPolicy;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

final class zzdu extends zzdq implements RandomAccess, zzey, zzgd {
    private static final zzdu zza;
    private boolean[] zzb;
    private int zzc;

    static {
        zzdu emptyList = new zzdu(new boolean[0], 0);
        zza = emptyList;
        // Runs once on the shared empty instance during class initialization.
        emptyList.zzb();
    }

    public zzdu() {
        this(new boolean[10], 0);
    }

    private final String zzf(int index) {
        return TwoIntMessage.format(index, this.zzc, "Index:", ", Size:");
    }

    private final void zzg(int index) {
        // Used by get, remove and set, where index must name an existing element. add checks on
        // its own because it also accepts index == size.
        if (index < 0 || index >= this.zzc) {
            throw new IndexOutOfBoundsException(zzf(index));
        }
    }

    @Override
    public final void add(int index, Object obj) {
        boolean value = ((Boolean) obj).booleanValue();
        zza();
        int size = this.zzc;
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(zzf(index));
        }
        boolean[] array = this.zzb;
        if (size < array.length) {
            // When there is room, the tail shifts right by one. For example, with size 3 and index
            // 1, slots 1..2 move to 2..3, which frees slot 1.
            System.arraycopy(array, index, array, index + 1, size - index);
        } else {
            // When the array is full, the head and tail are copied into a larger array, leaving a
            // one-slot gap at index.
            boolean[] grown = new boolean[GrowthPolicy.grow(size, 3, 2, 1)];
            System.arraycopy(array, 0, grown, 0, index);
            System.arraycopy(this.zzb, index, grown, index + 1, this.zzc - index);
            this.zzb = grown;
        }
        this.zzb[index] = value;
        this.zzc++;
        this.modCount++;
    }

    @Override
    public final boolean addAll(Collection collection) {
        zza();
        zzez.zze(collection);
        if (!(collection instanceof zzdu)) {
            return super.addAll(collection);
        }
        zzdu other = (zzdu) collection;
        int otherSize = other.zzc;
        // An empty zzdu changes nothing and leaves modCount unchanged.
        if (otherSize == 0) {
            return false;
        }
        int currentSize = this.zzc;
        // Guards the int sum against overflow before newSize is computed.
        if (Integer.MAX_VALUE - currentSize < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = currentSize + otherSize;
        boolean[] array = this.zzb;
        // Grows to exactly newSize, with no spare slots.
        if (newSize > array.length) {
            this.zzb = Arrays.copyOf(array, newSize);
        }
        System.arraycopy(other.zzb, 0, this.zzb, this.zzc, other.zzc);
        this.zzc = newSize;
        this.modCount++;
        return true;
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof zzdu)) {
            return super.equals(obj);
        }
        zzdu other = (zzdu) obj;
        if (this.zzc != other.zzc) {
            return false;
        }
        boolean[] otherArray = other.zzb;
        for (int index = 0; index < this.zzc; index++) {
            if (this.zzb[index] != otherArray[index]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object get(int index) {
        zzg(index);
        return Boolean.valueOf(this.zzb[index]);
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        for (int index = 0; index < this.zzc; index++) {
            // Same 31-based scheme as List.hashCode, with zzez.zza supplying each element's
            // contribution.
            hash = (hash * 31) + zzez.zza(this.zzb[index]);
        }
        return hash;
    }

    @Override
    public final int indexOf(Object obj) {
        // A null or non-Boolean argument can never be an element, so the result is -1.
        if (!(obj instanceof Boolean)) {
            return -1;
        }
        boolean value = ((Boolean) obj).booleanValue();
        int size = this.zzc;
        for (int index = 0; index < size; index++) {
            if (this.zzb[index] == value) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final Object remove(int index) {
        zza();
        zzg(index);
        boolean[] array = this.zzb;
        boolean removed = array[index];
        int size = this.zzc;
        // Removing the last element needs no shift; its stale value stays past zzc.
        if (index < size - 1) {
            System.arraycopy(array, index + 1, array, index, size - index - 1);
        }
        this.zzc--;
        this.modCount++;
        return Boolean.valueOf(removed);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        zza();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        boolean[] array = this.zzb;
        // Only the order of the bounds is checked here. For example, with size 5, from 1 and to 3,
        // slots 3..4 are copied to 1..2 and the size drops to 3.
        System.arraycopy(array, toIndex, array, fromIndex, this.zzc - toIndex);
        this.zzc -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public final Object set(int index, Object obj) {
        boolean value = ((Boolean) obj).booleanValue();
        zza();
        zzg(index);
        boolean[] array = this.zzb;
        boolean previous = array[index];
        // Replacing a value is not a structural change, so modCount stays the same.
        array[index] = value;
        return Boolean.valueOf(previous);
    }

    @Override
    public final int size() {
        return this.zzc;
    }

    @Override
    public final zzey zzd(int capacity) {
        // A capacity below the size is rejected. Arrays.copyOf fills any extra slots with false,
        // and the new list has its own array.
        if (capacity < this.zzc) {
            throw new IllegalArgumentException();
        }
        return new zzdu(Arrays.copyOf(this.zzb, capacity), this.zzc);
    }

    public final void zze(boolean z) {
        zza();
        int size = this.zzc;
        boolean[] array = this.zzb;
        if (size == array.length) {
            boolean[] grown = new boolean[GrowthPolicy.grow(size, 3, 2, 1)];
            System.arraycopy(array, 0, grown, 0, size);
            this.zzb = grown;
        }
        // After any growth above, slot zzc is known to be free.
        this.zzb[this.zzc] = z;
        this.zzc++;
    }

    /**
     * Keeps the given array without copying it and treats its first size slots as the elements.
     */
    private zzdu(boolean[] array, int size) {
        this.zzb = array;
        this.zzc = size;
    }

    @Override
    public final boolean add(Object obj) {
        zze(((Boolean) obj).booleanValue());
        return true;
    }
}
