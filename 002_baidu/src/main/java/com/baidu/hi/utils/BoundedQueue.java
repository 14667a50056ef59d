/*
 * FIFO queue over a LinkedList whose add and offer drop the oldest element once the size reaches
 * limit, so the newest entries are kept. Every other Queue method forwards unchanged to the inner
 * list.
 */
package com.baidu.hi.utils;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class BoundedQueue<E> implements Queue<E> {

    private final Queue<E> queue = new LinkedList<>();

    /**
     * Set once and not validated; offer describes how zero or negative values behave.
     */
    private final int limit;


    public BoundedQueue(int limit) {
        this.limit = limit;
    }


    @Override
    public boolean add(E object) {
        return offer(object);
    }


    @Override
    public boolean addAll(@NonNull Collection<? extends E> collection) {
        return queue.addAll(collection);
    }


    @Override
    public void clear() {
        queue.clear();
    }


    @Override
    public boolean contains(Object object) {
        return queue.contains(object);
    }


    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return queue.containsAll(collection);
    }


    @Override
    public E element() {
        return queue.element();
    }


    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }


    @Override
    @NonNull
    public Iterator<E> iterator() {
        return queue.iterator();
    }


    /**
     * Evicts at most one element before inserting; e.g. with limit 3 and a, b, c queued, offering
     * d removes a and leaves b, c, d. With a limit of 0 or less the queue still holds the single
     * newest element, because the eviction runs before the insert.
     */
    @Override
    public boolean offer(E object) {
        if (queue.size() >= limit) {
            queue.poll();
        }
        return queue.offer(object);
    }


    @Override
    public E peek() {
        return queue.peek();
    }


    @Override
    public E poll() {
        return queue.poll();
    }


    @Override
    public E remove() {
        return queue.remove();
    }


    @Override
    public boolean remove(Object object) {
        return queue.remove(object);
    }


    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return queue.removeAll(collection);
    }


    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return queue.retainAll(collection);
    }


    @Override
    public int size() {
        return queue.size();
    }


    @Override
    @NonNull
    public Object[] toArray() {
        return queue.toArray();
    }


    @Override
    @NonNull
    public <T> T[] toArray(@NonNull T[] array) {
        return queue.toArray(array);
    }


}
