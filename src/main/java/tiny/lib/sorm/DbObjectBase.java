/*
 * Builds and caches reflective metadata for persistable classes, and gives those classes a debug
 * string form. forClass creates one TableInfo per class on first request and keeps it in two
 * static maps. TableInfo walks the class hierarchy from the topmost class below DbObjectBase down
 * to the class itself. It wraps each chosen field in a ColumnInfo and sorts it into the plain,
 * array, entity or entity-array bucket. ColumnInfo describes the field type through ColumnType and
 * reads or writes the field by reflection. toString walks those buckets to print field values,
 * recursing into nested entities.
 */
package tiny.lib.sorm;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Key;
import tiny.lib.sorm.annotation.Table;
import tiny.lib.sorm.annotation.Transient;
import tiny.lib.sorm.error.SormException;

@SuppressWarnings({"unchecked", "SimplifiableIfStatement"})
public class DbObjectBase {
  // Cache of TableInfo per class, written only by forClass; itemsByClassName holds the same
  // objects keyed by Class.getName().
  private static HashMap<Class<?>, TableInfo> itemsByClass = new HashMap<>();
  private static HashMap<String, TableInfo> itemsByClassName = new HashMap<>();
  // Read from the application context while the class initialises, so AppResources.context must be
  // non-null before DbObjectBase is first loaded.
  private static ClassLoader classLoader = AppResources.context.getClassLoader();
  // Shared formatter instances keyed by formatter class, so a formatter that was built once is
  // reused by every ColumnInfo naming the same converter class.
  static HashMap<Class<? extends ValueFormatter>, ValueFormatter> maskers = new HashMap<>();

  // Maps the integral types, primitive and boxed, to the boxed valueOf(String) method so
  // ColumnType can parse text; float, double, boolean and String have no entry.
  static HashMap<Class<?>, Method> valueOfMethods = new HashMap<>();

  static {
    try {
      valueOfMethods.put(byte.class, Byte.class.getMethod("valueOf", String.class));
      valueOfMethods.put(short.class, Short.class.getMethod("valueOf", String.class));
      valueOfMethods.put(int.class, Integer.class.getMethod("valueOf", String.class));
      valueOfMethods.put(long.class, Long.class.getMethod("valueOf", String.class));
      valueOfMethods.put(Byte.class, Byte.class.getMethod("valueOf", String.class));
      valueOfMethods.put(Short.class, Short.class.getMethod("valueOf", String.class));
      valueOfMethods.put(Integer.class, Integer.class.getMethod("valueOf", String.class));
      valueOfMethods.put(Long.class, Long.class.getMethod("valueOf", String.class));
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    for (Method valueOfMethod : valueOfMethods.values()) {
      valueOfMethod.setAccessible(true);
    }
  }

  // Zero values that ColumnInfo.set stores when null is assigned to a primitive field.
  static HashMap<Class<?>, Object> primitivesDefaultValues = new HashMap<>();

  static {
    primitivesDefaultValues.put(byte.class, (byte)0);
    primitivesDefaultValues.put(short.class, (short)0);
    primitivesDefaultValues.put(int.class, 0);
    primitivesDefaultValues.put(long.class, 0L);
    primitivesDefaultValues.put(boolean.class, false);
    primitivesDefaultValues.put(double.class, 0d);
    primitivesDefaultValues.put(float.class, 0f);
  }

  protected DbObjectBase() {
  }

  // Strips the package from Class.getName(); primitives keep their bare name. For example,
  // java.lang.String becomes String, and a nested class keeps its $ form, such as Outer$Inner.
  static String simpleName(Class<?> clazz) {
    String name = clazz.getName();
    if (clazz.isPrimitive()) {
      return name;
    }
    int p = name.lastIndexOf('.');
    if (p < 0) {
      return name;
    } else {
      return name.substring(p + 1);
    }

  }

  // Synchronized so concurrent callers share one TableInfo per class; the first call does the
  // reflective scan and throws SormException if no no-arg constructor exists.
  public static synchronized TableInfo forClass(Class<?> clazz) {
    TableInfo tableInfo = itemsByClass.get(clazz);
    if (tableInfo == null) {
      tableInfo = new TableInfo(clazz);
      itemsByClass.put(clazz, tableInfo);
      itemsByClassName.put(clazz.getName(), tableInfo);
    }
    return tableInfo;
  }

  // Writes the table name and identity hash, then name:value pairs bucket by bucket. With
  // dumpArrays false, arrays show only their name, component type and a null marker; with true
  // they also list identity hash, count and every element, recursing into nested entities.
  private String dump(boolean dumpArrays) {

    StringBuilder builder = new StringBuilder();

    TableInfo clazzInfo = forClass(getClass());

    builder.append(clazzInfo.tableName);
    builder.append("@");
    builder.append(Integer.toHexString(this.hashCode()));

    // A class with no columns returns the bare name@hash without braces.
    boolean hasFields = false;
    hasFields = hasFields || clazzInfo.plainFields.length > 0;
    hasFields = hasFields || clazzInfo.arrayFields.length > 0;
    hasFields = hasFields || clazzInfo.entityFields.length > 0;
    hasFields = hasFields || clazzInfo.entityArrayFields.length > 0;

    if (!hasFields) {
      return builder.toString();
    }

    builder.append(" {");
    try {
      for (ColumnInfo plainColumn : clazzInfo.plainFields) {
        // Masked columns go through their formatter, so the dump shows the formatted text rather
        // than the raw value; a null masker falls back to the raw value.
        if (plainColumn.masked && plainColumn.masker != null) {
          builder.append(String.format("%s:%s, ", plainColumn.name, plainColumn.masker.format(plainColumn.get(this))));
        } else {
          builder.append(String.format("%s:%s, ", plainColumn.name, plainColumn.get(this)));
        }
      }

      for (ColumnInfo plainArray : clazzInfo.arrayFields) {
        Object v = plainArray.get(this);
        builder.append(String.format("%s:[%s", plainArray.name, simpleName(plainArray.componentType)));

        if (v == null || !dumpArrays) {
          if (v == null) {
            builder.append(" (null)");
          }
          builder.append("], ");
          continue;
        }

        builder.append('@');
        builder.append(Integer.toHexString(v.hashCode()));

        int llen = Array.getLength(v);

        builder.append(" cnt=");
        builder.append(llen);

        builder.append(" ");

        for (int i = 0; i < llen; i++) {
          if (i > 0) {
            builder.append(", ");
          }
          Object o = Array.get(v, i);

          if (plainArray.masked && plainArray.masker != null) {
            // Array elements reach the formatter as their toString() text.
            builder.append(o == null ? "(null)" : plainArray.masker.format(o.toString()));
          } else {
            builder.append(o == null ? "(null)" : o.toString());
          }

        }

        builder.append("], ");
      }

      for (ColumnInfo entityColumn : clazzInfo.entityFields) {
        // Nested entities are dumped with the same dumpArrays flag.
        DbObjectBase o = (DbObjectBase) entityColumn.get(this);
        builder.append(String.format("%s:%s, ", entityColumn.name, o == null ? "(null)" : o.dump(dumpArrays)));
      }

      for (ColumnInfo entityArray : clazzInfo.entityArrayFields) {
        Object v = entityArray.get(this);
        builder.append(String.format("%s:[%s", entityArray.name, simpleName(entityArray.componentType)));

        if (v == null || !dumpArrays) {
          if (v == null) {
            builder.append(" (null)");
          }
          builder.append("], ");
          continue;
        }

        builder.append('@');
        builder.append(Integer.toHexString(v.hashCode()));

        int llen = Array.getLength(v);

        builder.append(" cnt=");
        builder.append(llen);

        builder.append(" ");


        for (int i = 0; i < llen; i++) {
          if (i > 0) {
            builder.append(", ");
          }
          DbObjectBase o = (DbObjectBase) Array.get(v, i);
          builder.append(o == null ? "(null)" : o.dump(dumpArrays));
        }

        builder.append("], ");
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Drops the ", " written after the last pair, so "a:1, b:2, " becomes "a:1, b:2".
    builder.delete(builder.length() - 2, builder.length());

    builder.append("}");


    return builder.toString();
  }


  @Override
  public String toString() {
    // Arrays are kept short here: names and component types only, no elements.
    return dump(false);
  }


  protected void beforeSave() {
  }

  protected void afterSave() {
  }


  // Column layout of one class, built once through forClass: the no-arg constructor plus the
  // persisted fields split into four arrays by kind.
  public final static class TableInfo {
    public final Constructor<?> constructor;
    public final String className;
    public final String tableName;
    public final ColumnInfo[] plainFields;
    public final ColumnInfo[] arrayFields;
    public final ColumnInfo[] entityFields;
    public final ColumnInfo[] entityArrayFields;

    @SuppressWarnings("unchecked")
    public TableInfo(Class<?> clazz) {

      Constructor<?> cns;
      try {
        // getDeclaredConstructor finds a no-arg constructor of any visibility; if neither lookup
        // succeeds, SormException names the class.
        cns = clazz.getDeclaredConstructor();
      } catch (Exception ignored) {
        try {
          cns = clazz.getConstructor();
        } catch (Exception e) {
          throw new SormException("Can't find " + clazz.getName() + "<init>()", e);
        }
      }
      constructor = cns;
      // Lets newInstance call a private or package-private constructor.
      constructor.setAccessible(true);

      className = clazz.getName();

      ArrayList<ColumnInfo> plain = new ArrayList<>();
      ArrayList<ColumnInfo> array = new ArrayList<>();
      ArrayList<ColumnInfo> object = new ArrayList<>();
      ArrayList<ColumnInfo> objArr = new ArrayList<>();

      ArrayList<ColumnInfo> trans = new ArrayList<>();

      Table tableName = clazz.getAnnotation(Table.class);

      // Uses the Table annotation's name when it is non-empty, otherwise the simple class name, so
      // an unannotated com.x.Note maps to table Note.
      this.tableName = StringUtils.isEmpty(tableName == null ? null : tableName.name())
          ? simpleName(clazz) : tableName.name();

      // Pushing from the class upward and then popping collects superclass fields first, so
      // inherited columns come before subclass columns in each bucket.
      Stack<Class<?>> chain = new Stack<Class<?>>();

      while (!(clazz == null || clazz == DbObjectBase.class || clazz == Object.class)) {
        chain.push(clazz);
        clazz = clazz.getSuperclass();
      }

      while (!chain.empty()) {
        clazz = (Class<DbObjectBase>) chain.pop();
        // The mode is read for each class in the chain. A superclass marked inherited therefore
        // contributes all its fields even when its subclass is not marked, and the reverse also
        // holds.
        boolean inheritMode = false;
        {
          Table inheritAnnotation = clazz.getAnnotation(Table.class);
          if (inheritAnnotation != null && inheritAnnotation.inherited()) {
            inheritMode = true;
          }
        }

        for (Field field : clazz.getDeclaredFields()) {
          // Transient excludes a field only in inherited mode; in normal mode a field with both
          // Transient and Column is still collected, with ColumnInfo.ignored set.
          if (inheritMode && field.isAnnotationPresent(Transient.class)) {
            continue;
          }
          // in inherited mode every field is a column, otherwise only annotated ones
          if (inheritMode || field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(Key.class)) {
            // Final and static fields are never columns, even when annotated.
            if (Modifier.isFinal(field.getModifiers())) {
              continue;
            }

            if (Modifier.isStatic(field.getModifiers())) {
              continue;
            }

            ColumnInfo ci = new ColumnInfo(field);
            // Entity type is checked first; an array field is classed by its component type, so an
            // entity array goes to entityArrayFields and int[] goes to arrayFields.
            if (ci.isEntity) {
              object.add(ci);
            } else {
              if (ci.type.isArray()) {
                if (ci.componentIsEntity) {
                  objArr.add(ci);
                } else {
                  array.add(ci);
                }
              } else {
                plain.add(ci);
              }
            }
          }
        }

      }

      plainFields = new ColumnInfo[plain.size()];
      plain.toArray(plainFields);

      arrayFields = new ColumnInfo[array.size()];
      array.toArray(arrayFields);

      entityFields = new ColumnInfo[object.size()];
      object.toArray(entityFields);

      entityArrayFields = new ColumnInfo[objArr.size()];
      objArr.toArray(entityArrayFields);

    }

    /**
     * Creates an empty instance through the cached constructor, wrapping any reflective failure in
     * a RuntimeException.
     */
    public DbObjectBase newInstance() {
      try {
        return (DbObjectBase) constructor.newInstance();
      } catch (Exception e) {
        throw new RuntimeException("call to <init>() failed", e);
      }
    }

    /**
     * Returns a new array joining the four buckets in plain, array, entity, entity-array order;
     * with 3 plain fields and 1 entity field, the length is 4 and the entity sits at index 3.
     */
    public ColumnInfo[] allFields() {
      final ColumnInfo[] result =
          new ColumnInfo[plainFields.length + arrayFields.length + entityFields.length + entityArrayFields.length];

      int start = 0;
      System.arraycopy(plainFields, 0, result, start, plainFields.length);
      start += plainFields.length;
      System.arraycopy(arrayFields, 0, result, start, arrayFields.length);
      start += arrayFields.length;
      System.arraycopy(entityFields, 0, result, start, entityFields.length);
      start += entityFields.length;
      System.arraycopy(entityArrayFields, 0, result, start, entityArrayFields.length);

      return result;

    }

  }

  /**
   * Информация по полю
   */
  @SuppressWarnings("WeakerAccess")
  public final static class ColumnInfo {
    /**
     * One persisted field, described once when its TableInfo is built; the field is made
     * accessible here so get and set also work on private fields.
     */
    public final Field field;

    public final String name;

    public final Class<?> type;
    public final String typeName;
    public final ColumnType typeInfo;

    public final boolean isEntity;

    /**
     * Null unless the field is an array.
     */
    public final Class<?> componentType;
    public final boolean isKey;
    // Left out of CREATE TABLE and of the saved values.
    public final boolean ignored;
    /**
     * Taken from the Column annotation's defaultValue; null when the field has no Column
     * annotation.
     */
    public final String columnName;
    /**
     * Taken from the Column annotation's unique flag; when true, masker holds an instance of the
     * annotation's converter class.
     */
    public final boolean masked;
    public final ValueFormatter masker;
    public final ColumnType componentTypeInfo;
    public final String componentTypeName;
    public final boolean componentIsEntity;

    public ColumnInfo(Field f) {
      this.field = f;
      field.setAccessible(true);

      this.name = f.getName();

      this.type = f.getType();
      this.typeName = type.getName();
      this.typeInfo = new ColumnType(type);

      this.isEntity = typeInfo.isEntity;

      this.componentType = type.getComponentType();

      this.isKey = field.isAnnotationPresent(Key.class);
      this.ignored = field.isAnnotationPresent(Transient.class);

      Column cn = field.getAnnotation(Column.class);

      if (cn != null && cn.defaultValue() != null) {
        columnName = cn.defaultValue();
      } else {
        columnName = null;
      }

      if (cn != null) {
        masked = cn.unique();
        if (masked) {
          Class<? extends ValueFormatter> cnc = cn.converter();
          // Looks in the shared maskers map first; if instantiation fails, the error is logged and
          // null is stored and used, so dump prints raw values for this field.
          ValueFormatter masker = maskers.get(cnc);
          if (masker == null) {
            try {
              masker = cnc.newInstance();
            } catch (InstantiationException e) {
              TinyLog.errorWithThrowable("Error", e);
            } catch (IllegalAccessException e) {
              TinyLog.errorWithThrowable("Error", e);
            }
            maskers.put(cnc, masker);
          }
          this.masker = masker;
        } else {
          masker = null;
        }
      } else {
        masked = false;
        masker = null;
      }

      // Component details are filled only for array fields; for other fields they stay null and
      // componentIsEntity stays false.
      if (componentType == null) {
        componentTypeInfo = null;
        componentTypeName = null;
        componentIsEntity = false;
      } else {
        componentTypeInfo = new ColumnType(componentType);
        componentTypeName = componentType.getName();
        componentIsEntity = componentTypeInfo.isEntity;
      }

    }

    public final Object get(Object o) throws IllegalAccessException {
      return field.get(o);
    }

    /**
     * Writing null to a primitive field stores its zero from primitivesDefaultValues, so null
     * written to an int sets 0. A type mismatch is logged with both type names and then rethrown.
     */
    public final void set(Object o, @Nullable Object v) throws IllegalAccessException {
      try {
        if (v == null && typeInfo.isPrimitive) {
          field.set(o, primitivesDefaultValues.get(type));
        } else {
          field.set(o, v);
        }
      } catch (IllegalArgumentException e) {
        TinyLog.info("Can't set %s to %s", (v == null ? "null" : v.getClass().getSimpleName()), type.getSimpleName());
        throw e;
      }
    }

  }

  // Conversion flags for one Java type: each isX flag is true for both the primitive and its boxed
  // form, so isInt is true for int and Integer, while isPrimitive tells them apart.
  public final static class ColumnType {
    public final Class<?> type;

    public final boolean isPrimitive;
    public final boolean isByte;
    public final boolean isShort;

    public final boolean isInt;

    public final boolean isLong;

    public final boolean isFloat;

    public final boolean isDouble;

    public final boolean isBoolean;

    public final boolean isEnum;

    public final Object[] enumConstants;

    public final boolean isArray;

    public final boolean isString;

    public final boolean isEntity;

    public final Method valueOfMethod;

    private final Constructor<?> constructor;

    public ColumnType(Class<?> type) {
      this.type = type;
      this.isPrimitive = type.isPrimitive();
      this.isByte = type==byte.class || type == Byte.class;
      this.isShort = type==short.class || type == Short.class;
      this.isInt = type == int.class || type == Integer.class;
      this.isLong = type == long.class || type == Long.class;
      this.isFloat = type == float.class || type == Float.class;
      this.isDouble = type == double.class || type == Double.class;
      this.isBoolean = type == boolean.class || type == Boolean.class;

      this.isEnum = type.isEnum();
      // getEnumConstants returns null for non-enum types, so this is null unless isEnum.
      this.enumConstants = type.getEnumConstants();

      this.isArray = type.isArray();


      this.isString = type == String.class;

      // True for DbObjectBase and every subclass; such fields are treated as nested entities.
      this.isEntity = DbObjectBase.class.isAssignableFrom(type);

      // Null for any type without an entry in valueOfMethods, such as float, double, boolean or
      // String.
      this.valueOfMethod = valueOfMethods.get(type);

      Constructor<?> constructor;

      // Only non-primitive types are probed for a no-arg constructor; when none exists,
      // constructor stays null and no error is raised.
      if (!isPrimitive) {
        constructor = null;
        try {
          constructor = type.getDeclaredConstructor();
          constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {

        }
      } else {
        constructor = null;
      }

      this.constructor = constructor;
    }

    /**
     * True for byte, short, int and long in either form and for enums; float, double and boolean
     * are excluded.
     */
    public boolean isIntegralOrEnum() {
      return isInt || isLong || isByte || isShort || isEnum;
    }
  }


}
