/*
 * Uses reflection to edit the private fields of Android's dex class loaders, so that a host
 * loader's class and native-library search paths gain or lose the entries of an APK or of a second
 * loader. injectApk picks a route by SDK level. From 19 it builds new elements with a
 * makeDexElements or makePathElements overload and appends them to pathList. From 14 to 18 it uses
 * the two-argument makeDexElements. Below 14 it creates a DexClassLoader and merges that loader's
 * mPaths, mFiles, mZips, mDexs and library paths into the PathClassLoader. injectLoaders goes the
 * other way and filters the second loader's entries out of the first. Caught reflection failures
 * are reported as an InjectResult rather than thrown.
 */
package com.baidu.megapp.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 将Apk指定的ClassLoader注入到宿主的ClassLoader里面。
 *
 */
@SuppressLint("NewApi")
public class ClassLoaderInjectHelper {
    /**
     * 注入结果
     */
    public static class InjectResult {
        /**
         * Set to false only by buildResult after a caught exception; true when the reflective
         * edits finished without one.
         */
        @SuppressWarnings("unused")
        public boolean success;
        /**
         * Localized message of the caught throwable; null on success, and also null on failure
         * when the exception carried no message.
         */
        @SuppressWarnings("unused")
        public String message;
    }
    /**
     * Route for SDK 19 and above, where the element factories take an extra list that collects
     * IOExceptions for files they could not open.
     */
    private static final class PathElementsInjector{

        /**
         * Runs in a fixed order: dex elements, then merging of the suppressed exceptions into the
         * loader, then native path elements as a best-effort step, then nativeLibraryDirectories.
         * Fields are found by walking up from the loader's runtime class, so subclasses of the
         * declaring class work too.
         */
        private static void injectLoaderWithErrors(ClassLoader classLoader, List<File> files, File optimizedDirectory, File librayDirectory)
                throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
            // findField throws NoSuchFieldException when no class in the hierarchy declares
            // pathList; injectApk turns that into a failed result.
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            // The files are copied into an ArrayList because an ArrayList instance fits both the
            // ArrayList and the List parameter forms the factory lookup may select.
            appendElements(pathList, "dexElements", findAndInvokeMakeDexElements(pathList, new ArrayList<File>(files), optimizedDirectory, suppressedExceptions));
            if (suppressedExceptions.size() > 0) {
                for (IOException e : suppressedExceptions) {
                    Log.w("ClassLoaderInjectHelper", "Exception in makeDexElement", e);
                }
                // New exceptions go first and the loader's existing ones after them. For example,
                // 2 new and 3 existing give an array of 5, with the new ones at indices 0–1 and
                // the old ones at 2–4.
                Field suppressedExceptionsField = findField(classLoader, "dexElementsSuppressedExceptions");
                IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedExceptionsField.get(classLoader);
                IOException[] combined;
                // A null field means the loader recorded no earlier suppressed exceptions, so the
                // new ones become the whole array.
                if (dexElementsSuppressedExceptions == null) {
                    combined = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                } else {
                    combined = new IOException[suppressedExceptions.size() + dexElementsSuppressedExceptions.length];
                    // List.toArray fills from index 0 and writes null at index size because the
                    // array has room to spare; the arraycopy on the next line overwrites that
                    // slot.
                    suppressedExceptions.toArray(combined);
                    System.arraycopy(dexElementsSuppressedExceptions, 0, combined, suppressedExceptions.size(), dexElementsSuppressedExceptions.length);
                }
                suppressedExceptionsField.set(classLoader, combined);
            }
            // Wrapped so that a missing nativeLibraryPathElements field or factory only skips this
            // step, and nativeLibraryDirectories below is still appended. Exceptions added to
            // suppressedExceptions here are not merged, because that merge has already run.
            try {
                ArrayList<File> librayDirectories = new ArrayList<File>();
                // The one library directory is wrapped in a list because the makePathElements
                // overloads take a list of files.
                librayDirectories.add(librayDirectory);
                appendElements(pathList, "nativeLibraryPathElements", invokeMakePathElements(pathList, librayDirectories, optimizedDirectory, suppressedExceptions));
            } catch (Exception e) {
                // The failure is printed only in debug mode and otherwise dropped silently.
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            }
            // If the field is a List, the directory is added in place. If it is an array, a new
            // File array one slot longer replaces it.
            appendElements(pathList, "nativeLibraryDirectories", new File[] {librayDirectory});
        }

        /**
         * Tries eight exact signatures in a fixed order and keeps the first that exists. It checks
         * makeDexElements with each ArrayList/List pairing of the first and third parameters, then
         * makePathElements with the same four pairings. Exact types matter because
         * getDeclaredMethod does not match a List parameter to an ArrayList argument type.
         */
        private static Object[] findAndInvokeMakeDexElements(Object pathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

            Method makeDexElements = null;
            try {
                makeDexElements = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class);
            } catch (NoSuchMethodException ignored) {

            }
            if (makeDexElements == null) {
                try {
                    makeDexElements = findMethod(pathList, "makeDexElements", List.class, File.class, List.class);
                } catch (NoSuchMethodException ignored) {

                }
            }
            if (makeDexElements == null) {
                try {
                    makeDexElements = findMethod(pathList, "makeDexElements", List.class, File.class, ArrayList.class);
                } catch (NoSuchMethodException ignored) {

                }
            }
            if (makeDexElements == null) {
                try {
                    makeDexElements = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, List.class);
                } catch (NoSuchMethodException ignored) {

                }
            }
            if (makeDexElements == null) {
                try {
                    makeDexElements = findMethod(pathList, "makePathElements", ArrayList.class, File.class, ArrayList.class);
                } catch (NoSuchMethodException ignored) {

                }
            }
            if (makeDexElements == null) {
                try {
                    makeDexElements = findMethod(pathList, "makePathElements", List.class, File.class, List.class);
                } catch (NoSuchMethodException ignored) {

                }
            }
            if (makeDexElements == null) {
                try {
                    makeDexElements = findMethod(pathList, "makePathElements", List.class, File.class, ArrayList.class);
                } catch (NoSuchMethodException ignored) {

                }
            }
            if (makeDexElements == null) {
                try {
                    makeDexElements = findMethod(pathList, "makePathElements", ArrayList.class, File.class, List.class);
                } catch (NoSuchMethodException ignored) {

                }
            }
            if (makeDexElements == null) {
                // Reached only when all eight lookups failed; the exception propagates to
                // injectApk.
                throw new NoSuchMethodException("no such method makeDexElements!");
            }
            // The result is cast to Object[] so appendElements can concatenate elements of any
            // type, using the component type of the existing field array.
            return (Object[]) makeDexElements.invoke(pathList, files, optimizedDirectory, suppressedExceptions);
        }
    }

    /**
     * Route for SDK 14 to 18. It makes no suppressed-exception list and touches no
     * nativeLibraryPathElements, only dexElements and nativeLibraryDirectories.
     */
    private static final class DexElementsInjector{

        private static void injectLoader(ClassLoader classLoader, List<File> files, File optimizedDirectory, File librayDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            // Dex elements are appended before the library directory. A failure here throws before
            // nativeLibraryDirectories is changed.
            appendElements(pathList, "dexElements", invokeMakeDexElements(pathList, new ArrayList<File>(files), optimizedDirectory));
            appendElements(pathList, "nativeLibraryDirectories", new File[] {librayDirectory});
        }

        private static Object[] invokeMakeDexElements(Object pathList, ArrayList<File> files, File optimizedDirectory)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

            Method makeDexElements = null;
            try {
                // Tries the ArrayList form first. If the List form also fails, its
                // NoSuchMethodException propagates to the caller.
                makeDexElements = findMethod(pathList, "makeDexElements", ArrayList.class, File.class);
            } catch (NoSuchMethodException ignored) {
                makeDexElements = findMethod(pathList, "makeDexElements", List.class, File.class);
            }

            return (Object[]) makeDexElements.invoke(pathList, files, optimizedDirectory);
        }
    }

    /**
     * 从目标ClassLoader中移除另一个ClassLoader所带的dex及native库目录等元素。
     *
     * @param targetClassLoader ：被修改的目标ClassLoader
     * @param injectedClassLoader ：其元素需要从目标中移除的ClassLoader
     * @return 操作结果
     */
    public static InjectResult injectLoaders(ClassLoader targetClassLoader, ClassLoader injectedClassLoader) {
        // Both branches take entries away from the target. ejectPaths edits the
        // pre-BaseDexClassLoader fields, and injectDeduplicated filters pathList's arrays with
        // excludeCommonElements.
        InjectResult result;
        boolean supersedeBaseLoader = true;
        try {
            // Only the presence of the class is probed. A ClassNotFoundException selects the older
            // field layout.
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException ignored) {
            supersedeBaseLoader = false;
        }
        if(!supersedeBaseLoader) {
            result = ClassLoaderInjectHelper.ejectPaths(targetClassLoader, injectedClassLoader);
        } else {
            result = ClassLoaderInjectHelper.injectDeduplicated(targetClassLoader, injectedClassLoader);
        }
        return result;
    }

    // 没有BaseDexClassLoader时先加载entry类，再合并PathClassLoader的内部字段
    public static InjectResult injectLoadersWithEntry(ClassLoader targetClassLoader, ClassLoader injectedClassLoader, String entry) {
        // Unlike injectLoaders, both branches here add the injected loader's entries to the
        // target.
        InjectResult result;
        boolean supersedeBaseLoader = true;
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException ignored) {
            supersedeBaseLoader = false;
            LocalLogTracker.log("MegLocalLogTracker", " ClassLoaderInjectHelper inject BaseDexClassLoader forName Exception.");
        }
        // The older route needs entry, because injectBelowApi14 loads that class before copying
        // any field.
        if(!supersedeBaseLoader) {
            result = ClassLoaderInjectHelper.injectBelowApi14(targetClassLoader, injectedClassLoader, entry);
        } else {
            result = ClassLoaderInjectHelper.injectAboveEqualApi14(targetClassLoader, injectedClassLoader);
        }
        return result;
    }

    /**
     * 将Apk直接注入到宿主的ClassLoader中。
     *
     * @param loader          需要被注入的宿主ClassLoader
     * @param apk             需要注入的Apk文件
     * @param dexOutputDir    dex优化输出目录
     * @param libDir          需要注入的Apk的库文件目录
     * @param entry           API 14以下注入前需要加载的类名
     * @return 注入结果
     */
    public static InjectResult injectApk(ClassLoader loader, File apk, File dexOutputDir, File libDir, String entry) {
        // result stays null unless a catch block sets it, so a null after the try means every
        // reflective step completed.
        InjectResult result = null;
        // A null APK gives a failed result without touching the loader.
        if (apk == null) {
            result = buildResult(false, new RuntimeException("Apk source file is null!"));
        } else {
            List<File> files = new ArrayList<File>();
            files.add(apk);
            try {
                // The SDK level picks the reflective route. Each route expects the field and
                // method layout it probes for.
                if (Build.VERSION.SDK_INT >= 19) {
                    PathElementsInjector.injectLoaderWithErrors(loader, files, dexOutputDir, libDir);
                } else if (Build.VERSION.SDK_INT >= 14) {
                    DexElementsInjector.injectLoader(loader, files, dexOutputDir, libDir);
                } else {
                    // dexOutputDir and libDir must be non-null here, because their absolute paths
                    // are taken directly. The new loader's parent is the host loader.
                    final DexClassLoader injectedLoader = new DexClassLoader(apk.getAbsolutePath(), dexOutputDir.getAbsolutePath(), libDir.getAbsolutePath(), loader);
                    // Returns early, so the success fallback below is skipped and the result comes
                    // entirely from the merge.
                    return injectLoadersWithEntry(loader, injectedLoader, entry);
                }
            } catch (IllegalArgumentException e) {
                // Each reflective failure becomes a failed result with the exception's message,
                // and its stack trace is printed.
                result = buildResult(false, e);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                result = buildResult(false, e);
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                result = buildResult(false, e);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                result = buildResult(false, e);
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                result = buildResult(false, e);
                e.printStackTrace();
            }
            if (result == null) {
                result = buildResult(true, null);
            }
        }
        return result;
    }

    /**
     * Failure messages come from getLocalizedMessage, so a failed result can still carry a null
     * message.
     */
    private static InjectResult buildResult(boolean success, Throwable t) {
        InjectResult result = new InjectResult();
        result.success = success;
        String m = null;
        if (t != null) {
            m = t.getLocalizedMessage();
        }
        result.message = m;
        return result;
    }

    /**
     * Looks the field up on BaseDexClassLoader itself rather than walking the hierarchy. It throws
     * ClassNotFoundException where that class does not exist.
     */
    private static Object getPathList(Object baseDexClassLoader) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        Class localClassLoader = Class.forName("dalvik.system.BaseDexClassLoader");

        return getFieldValue(baseDexClassLoader, localClassLoader, "pathList");
    }

    /**
     * Unlike findField, only fields declared by exactly sourceClass are found; inherited fields
     * raise NoSuchFieldException.
     */
    private static Object getFieldValue(Object source, Class<?> sourceClass, String fieldName) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field localField = sourceClass.getDeclaredField(fieldName);
        localField.setAccessible(true);
        return localField.get(source);
    }

    /**
     * Replaces the field's value outright, so arrays built by the callers take the place of the
     * old ones.
     */
    private static void setFieldValue(Object source, Class<?> sourceClasss, String fieldName, Object value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field dexElements = sourceClasss.getDeclaredField(fieldName);
        dexElements.setAccessible(true);
        dexElements.set(source, value);
    }

    private static Object getDexElements(Object pathList) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {

        // Uses pathList's runtime class, so dexElements must be declared on that class itself.
        return getFieldValue(pathList, pathList.getClass(), "dexElements");
    }

    private static Object getNativeLibraryDirectories(Object pathList) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {

        return getFieldValue(pathList, pathList.getClass(), "nativeLibraryDirectories");
    }

    /**
     *
     * @param target 需要修改的对象，比如pathList
     * @param fieldName 数组或List类型的字段名，比如dexElements,nativeLibraryDirectories等
     * @param appendix 需要追加到该字段里的元素
     */
    private static void appendElements(Object target, String fieldName, Object[] appendix) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Handles both storage forms. A List or ArrayList field is changed in place and null items
        // are skipped. An array field is replaced by a new array of length old plus appendix, for
        // example 3 + 2 = 5, with null items kept.
        Field field = findField(target, fieldName);
        if (field.getType() == List.class || field.getType() == ArrayList.class) {
            List old = (List)field.get(target);
            // The lock only serializes appends made through this helper. It also prevents two of
            // its callers from adding to the same list at once.
            synchronized (ClassLoaderInjectHelper.class) {
                for (int i = 0, size = appendix.length; i < size; i++) {
                    Object item = appendix[i];
                    if (item != null) {
                        old.add(item);
                    }
                }
            }
        } else {
            Object[] old = (Object[]) field.get(target);

            // The new array takes the old array's component type, so appendix items must be
            // assignable to it or Array stores fail with an ArrayStoreException.
            Object[] combined = (Object[]) Array.newInstance(old.getClass().getComponentType(), old.length + appendix.length);
            System.arraycopy(old, 0, combined, 0, old.length);
            System.arraycopy(appendix, 0, combined, old.length, appendix.length);
            field.set(target, combined);
        }
    }

    /**
     * Walks from the runtime class up to Object and returns the first declaring class's field, so
     * a subclass field of the same name shadows a superclass one.
     */
    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    /**
     * Matches exact parameter types at each level of the hierarchy, which is why callers try
     * several ArrayList/List combinations.
     */
    private static Method findMethod(Object instance, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {

            }
        }
        // The message lists the requested parameter types so a failed lookup shows which signature
        // was tried.
        throw new NoSuchMethodException("Method " + name + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
    }

    /**
     * Tries nine makePathElements signatures in order: four three-argument forms, four
     * two-argument forms without optimizedDirectory, and the single List form. The loop below may
     * switch to the single-argument overload when return types disagree. Otherwise the chosen
     * method is invoked with the arguments that match its parameter count.
     */
    private static Object[] invokeMakePathElements(Object pathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        Method makePathElements = null;
        try {
            makePathElements = findMethod(pathList, "makePathElements", ArrayList.class, File.class, ArrayList.class);
        } catch (NoSuchMethodException ignored) {

        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", List.class, File.class, List.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", List.class, File.class, ArrayList.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", ArrayList.class, File.class, List.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", ArrayList.class, ArrayList.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", List.class, List.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", List.class, ArrayList.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", ArrayList.class, List.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        if (makePathElements == null) {
            try {
                makePathElements = findMethod(pathList, "makePathElements", List.class);
            } catch (NoSuchMethodException ignored) {

            }
        }
        // 返回类型与nativeLibraryPathElements字段不符时，改用单参数的makePathElements
        do {
            // This loop body runs at most once. Each break falls through to the call below,
            // which uses the overload chosen above with its own argument count; the single-argument overload
            // returns early instead.
            if (makePathElements != null) {
                try {
                    Field nativeLibraryPathElementsField = findField(pathList, "nativeLibraryPathElements");
                    if (nativeLibraryPathElementsField == null) {
                        break;
                    }
                    // Type names are compared as strings, so array types match when their
                    // descriptor names are identical; a match keeps the overload already chosen.
                    if (nativeLibraryPathElementsField.getType().getName().equals(makePathElements.getReturnType().getName())) {
                        break;
                    }
                    // findMethod throws rather than returning null when this overload is absent.
                    // That exception is caught below, and the original choice is kept.
                    Method methodSpecial = findMethod(pathList, "makePathElements", List.class);
                    if (methodSpecial == null) {
                        break;
                    }
                    if (!nativeLibraryPathElementsField.getType().getName().equals(methodSpecial.getReturnType().getName())) {
                        break;
                    }
                    // Returns directly and bypasses the parameter-count dispatch, because this
                    // overload takes only the file list.
                    return (Object[]) methodSpecial.invoke(pathList, files);
                } catch (NoSuchFieldException e) {
                    if (MegUtils.isDebug()) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    if (MegUtils.isDebug()) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            throw new NoSuchMethodException("no such method makeDexElements!");
        } while (true);
        // For example, if the List, List overload was chosen, paramCount is 2 and the call passes
        // files and suppressedExceptions without optimizedDirectory.
        int paramCount = makePathElements.getParameterTypes().length;
        if (paramCount == 1) {
            return (Object[]) makePathElements.invoke(pathList, files);
        } else if (paramCount == 2) {
            return (Object[]) makePathElements.invoke(pathList, files, suppressedExceptions);
        }
        return (Object[]) makePathElements.invoke(pathList, files, optimizedDirectory, suppressedExceptions);
    }

    /**
     * The casts are outside the try, so a target that is not a PathClassLoader or an injected
     * loader that is not a DexClassLoader throws ClassCastException to the caller.
     */
    private static InjectResult injectAboveEqualApi14(ClassLoader targetClassLoader, ClassLoader injectedClassLoader) {
        InjectResult result = null;
        PathClassLoader originClassLoader = (PathClassLoader) targetClassLoader;
        DexClassLoader newLoader = (DexClassLoader) injectedClassLoader;
        try {

            Object originDexElements = getDexElements(getPathList(originClassLoader));
            Object newDexElements = getDexElements(getPathList(newLoader));
            // The target's elements stay first, followed by the injected loader's, and the merged
            // array replaces dexElements.
            Object expandedDexElements = concatArrays(originDexElements, newDexElements);

            // pathList is fetched again for the write. It is the same field read above, so the
            // write lands on the live object.
            Object originPathList = getPathList(originClassLoader);
            setFieldValue(originPathList, originPathList.getClass(), "dexElements", expandedDexElements);

            Object oldNativeL = getNativeLibraryDirectories(getPathList(originClassLoader));
            Object newNativeL = getNativeLibraryDirectories(getPathList(newLoader));
            // Both directories arrays are concatenated in the same order as the dex elements,
            // target first.
            Object combinedNativeL = concatArrays(oldNativeL, newNativeL);
            setFieldValue(originPathList, originPathList.getClass(), "nativeLibraryDirectories", combinedNativeL);
        } catch (IllegalArgumentException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        }
        if (result == null) {
            result = buildResult(true, null);
        }
        // Only failures are logged, with the message from buildResult.
        if (!result.success) {
            LocalLogTracker.log("MegLocalLogTracker", "injectAboveEqualApiLevel14 result:" + result.message);
        }
        return result;
    }

    /**
     * Builds a new array whose component type comes from source, so target's elements must be
     * assignable to it. For example, lengths 2 and 3 give 5 slots: indices 0–1 come from source
     * and 2–4 come from target at i − 2.
     */
    private static Object concatArrays(Object source, Object target) {
        Class localClass = source.getClass().getComponentType();
        int sourceSize = Array.getLength(source);
        int targetSize = sourceSize + Array.getLength(target);
        Object localObject = Array.newInstance(localClass, targetSize);

        for (int i = 0; i < targetSize; i++) {
            if (i < sourceSize) {
                Array.set(localObject, i, Array.get(source, i));
            } else {
                Array.set(localObject, i, Array.get(target, i - sourceSize));
            }
        }

        return localObject;
    }

    /**
     * Appends the injected loader's entries to the target's parallel arrays mFiles, mZips and
     * mDexs, adds its raw dex path to mPaths, and appends its library paths.
     */
    private static InjectResult injectBelowApi14(ClassLoader originClassLoader, ClassLoader injectedClassLoader, String entry) {
        InjectResult result = null;
        PathClassLoader origin = (PathClassLoader) originClassLoader;
        DexClassLoader injected = (DexClassLoader) injectedClassLoader;
        try {
            // Loading entry comes first, so an unknown or null class name fails into the generic
            // catch before any field of origin is changed.
            injected.loadClass(entry);
            // mPaths
            setFieldValue(origin, PathClassLoader.class, "mPaths", appendElement(getFieldValue(origin, PathClassLoader.class, "mPaths"), getFieldValue(injected, DexClassLoader.class, "mRawDexPath")));

            // mFiles
            setFieldValue(origin, PathClassLoader.class, "mFiles", concatArrays(getFieldValue(origin, PathClassLoader.class, "mFiles"), getFieldValue(injected, DexClassLoader.class, "mFiles")));

            // mZips
            setFieldValue(origin, PathClassLoader.class, "mZips", concatArrays(getFieldValue(origin, PathClassLoader.class, "mZips"), getFieldValue(injected, DexClassLoader.class, "mZips")));

            // mDexs
            setFieldValue(origin, PathClassLoader.class, "mDexs", concatArrays(getFieldValue(origin, PathClassLoader.class, "mDexs"), getFieldValue(injected, DexClassLoader.class, "mDexs")));

            // Prefers a libraryPathElements list, which is mutated in place. If that field is
            // missing or has another type, it falls back to concatenating the mLibPaths arrays.
            try {
                ArrayList<String> libPaths = (ArrayList<String>) getFieldValue(origin, PathClassLoader.class, "libraryPathElements");
                String[] newLibPaths = (String[]) getFieldValue(injected, DexClassLoader.class, "mLibPaths");
                for(String newLibPath : newLibPaths) {
                    libPaths.add(newLibPath);
                }
            } catch (Exception ignored) {
                setFieldValue(origin, PathClassLoader.class, "mLibPaths", concatArrays(getFieldValue(origin, PathClassLoader.class, "mLibPaths"), getFieldValue(injected, DexClassLoader.class, "mLibPaths")));
            }

        } catch (NoSuchFieldException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (Exception e) {
            result = buildResult(false, e);
            e.printStackTrace();
        }
        if (result == null) {
            result = buildResult(true, null);
        }
        if (!result.success) {
            LocalLogTracker.log("MegLocalLogTracker", "injectBelowApiLevel14 result:" + result.message);
        }
        return result;
    }

    /**
     * Copies snippet into an array one slot longer and puts appendix last. For example, ["a","b"]
     * plus "c" gives ["a","b","c"].
     */
    private static Object appendElement(Object snippet, Object appendix) {
        Class snippetClass = snippet.getClass().getComponentType();
        int snippetSize = Array.getLength(snippet);
        int targetSize = snippetSize + 1;

        Object combined = Array.newInstance(snippetClass, targetSize);
        for (int i = 0; i < targetSize; i++) {
            if (i < snippetSize) {
                Array.set(combined, i, Array.get(snippet, i));
            } else {
                Array.set(combined, i, appendix);
            }
        }
        return combined;
    }

    /**
     * Undoes injectBelowApi14's additions. It drops the injected raw path from mPaths, removes
     * matching entries from mFiles, mZips and mDexs, and removes the injected library paths.
     */
    private static InjectResult ejectPaths(ClassLoader targetClassLoader, ClassLoader injectedClassLoader) {
        InjectResult result = null;

        PathClassLoader origin = (PathClassLoader) targetClassLoader;
        DexClassLoader newLoader = (DexClassLoader) injectedClassLoader;

        try {
            // mPaths
            setFieldValue(origin, PathClassLoader.class, "mPaths", removeElement(getFieldValue(origin, PathClassLoader.class, "mPaths"), getFieldValue(newLoader, DexClassLoader.class, "mRawDexPath")));

            // mFiles
            setFieldValue(origin, PathClassLoader.class, "mFiles", excludeCommonElements(getFieldValue(origin, PathClassLoader.class, "mFiles"), getFieldValue(newLoader, DexClassLoader.class, "mFiles")));

            // mZips
            setFieldValue(origin, PathClassLoader.class, "mZips", excludeCommonElements(getFieldValue(origin, PathClassLoader.class, "mZips"), getFieldValue(newLoader, DexClassLoader.class, "mZips")));

            // mDexs
            setFieldValue(origin, PathClassLoader.class, "mDexs", excludeCommonElements(getFieldValue(origin, PathClassLoader.class, "mDexs"), getFieldValue(newLoader, DexClassLoader.class, "mDexs")));

            try {
                ArrayList<String> libPaths = (ArrayList<String>) getFieldValue(origin, PathClassLoader.class, "libraryPathElements");
                String[] newLibPaths = (String[]) getFieldValue(newLoader, DexClassLoader.class, "mLibPaths");
                for (String newLibPath : newLibPaths) {
                    // List.remove(Object) drops only the first equal occurrence of each path.
                    libPaths.remove(newLibPath);
                }
            } catch (Exception ignored) {
                // Used when libraryPathElements is absent or not a list. It rebuilds mLibPaths
                // without the injected paths.
                setFieldValue(origin, PathClassLoader.class, "mLibPaths", excludeCommonElements(getFieldValue(origin, PathClassLoader.class, "mLibPaths"), getFieldValue(newLoader, DexClassLoader.class, "mLibPaths")));
            }

        } catch (NoSuchFieldException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (Exception e) {
            result = buildResult(false, e);
            e.printStackTrace();
        }

        if (result == null) {
            result = buildResult(true, null);
        }
        return result;
    }

    /**
     * Keeps source order and drops every element equal to appendix, not just the first. For
     * example, [p, q, p] with p removed gives [q].
     */
    private static Object removeElement(Object source, Object appendix) {

        Class originClass = source.getClass().getComponentType();
        int originSize = Array.getLength(source);
        List combined = new ArrayList();

        for (int i = 0; i < originSize; i++) {
            Object o = Array.get(source, i);
            boolean remove = o.equals(appendix);
            if (!remove) {
                combined.add(o);
            }
        }

        int combinedSize = combined.size();
        Object localObject = Array.newInstance(originClass, combinedSize);

        for (int i = 0; i < combinedSize; i++) {
            Array.set(localObject, i, combined.get(i));
        }
        return localObject;
    }

    /**
     * Computes a multiset difference that keeps source order. Each element of constant cancels at
     * most one equal element of source. For example, source [A, B, A] minus constant [A] gives [B,
     * A].
     */
    private static Object excludeCommonElements(Object source, Object constant) {
        Class localClass = source.getClass().getComponentType();
        int originSize = Array.getLength(source);
        int newSize = Array.getLength(constant);
        List newList = new ArrayList();
        for (int i = 0; i < newSize; i++) {
            Object o = Array.get(constant, i);
            newList.add(o);
        }
        List combined = new ArrayList();
        for (int i = 0; i < originSize; i++) {
            Object o = Array.get(source, i);
            boolean dup = false;
            for (int j = 0; j < newSize; j++) {
                Object href = newList.get(j);
                if (href != null && o.equals(href)) {
                    dup = true;
                    // The matched slot is nulled so the same constant element cannot cancel a
                    // second equal source element.
                    newList.set(j, null);
                    break;
                }
            }
            if (!dup) {
                combined.add(o);
            }
        }

        int combinedSize = combined.size();
        Object localObject = Array.newInstance(localClass, combinedSize);

        for (int i = 0; i < combinedSize; i++) {
            Array.set(localObject, i, combined.get(i));
        }

        return localObject;
    }

    /**
     * Writes back the target's dexElements and nativeLibraryDirectories with every entry matching
     * the injected loader's removed, using equals and the count-limited rule of
     * excludeCommonElements.
     */
    private static InjectResult injectDeduplicated(ClassLoader targetClassLoader, ClassLoader injectedClassLoader) {
        InjectResult result = null;
        PathClassLoader originClassLoader = (PathClassLoader) targetClassLoader;
        DexClassLoader newLoader = (DexClassLoader) injectedClassLoader;
        try {

            Object originDexElements = getDexElements(getPathList(originClassLoader));
            Object newDexElements = getDexElements(getPathList(newLoader));
            Object expandedDexElements = excludeCommonElements(originDexElements, newDexElements);

            Object originPathList = getPathList(originClassLoader);
            setFieldValue(originPathList, originPathList.getClass(), "dexElements", expandedDexElements);

            Object oldNativeL = getNativeLibraryDirectories(getPathList(originClassLoader));
            Object newNativeL = getNativeLibraryDirectories(getPathList(newLoader));
            Object combinedNativeL = excludeCommonElements(oldNativeL, newNativeL);
            setFieldValue(originPathList, originPathList.getClass(), "nativeLibraryDirectories", combinedNativeL);
        } catch (IllegalArgumentException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            result = buildResult(false, e);
            e.printStackTrace();
        }
        // Unlike injectAboveEqualApi14, a failure here is returned without being logged.
        if (result == null) {
            result = buildResult(true, null);
        }
        return result;
    }
}
