/*
 * Collects query conditions in a list and turns them into a SQL selection with ? placeholders, an
 * argument array, and ORDER BY and GROUP BY text. Callers chain comparisons such as equal and
 * like, joined through and(), or() and the group calls. These calls append Condition entries and
 * replace a trailing operator instead of stacking a second one. compile() first strips dangling
 * operators and unmatched group starts. It then builds a QueryResult, caches it in compiled and
 * empties the condition list, and it returns that cached result while compiled stays non-null.
 */
package tiny.lib.sorm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import tiny.lib.misc.collections.stack.ClassStack;

@SuppressWarnings({"SpellCheckingInspection", "unused", "FieldCanBeLocal", "WeakerAccess"})
public final class QueryBuilder {

  public final List<Condition> conditions = new ClassStack<>();
  final List<Condition> selectColumns = new ClassStack<>();
  final List<Condition> groupColumns = new ClassStack<>();

  private int offset;
  private int limit;

  QueryResult compiled = null;

  private int groupDepth = 0;
  private boolean dirty = false;

  // Doubles single quotes for use inside a quoted SQL literal, so O'Brien becomes O''Brien; null
  // stays null.
  public static String escape(String s) {
    if (s == null) return null;
    return s.replace("'", "''");
  }

  // Turns a value into the string kept as a condition argument: boxed numbers use their toString
  // form, Boolean gives 1 or 0, and other objects their toString(). For example, true gives "1"
  // and 2.5d gives "2.5". A null value yields the quoted text 'null', and an exception yields an
  // empty string.
  public static String toSqlLiteral(@Nullable Object object) {

    if (object == null) {
      return "'null'";
    }

    try {
      if (object.getClass().equals(Integer.class)) {
        return Integer.toString((Integer) object);
      } else
      if (object.getClass().equals(Short.class)) {
        return Short.toString((Short) object);
      } else
      if (object.getClass().equals(Long.class)) {
        return Long.toString((Long) object);
      } else
      if (object.getClass().equals(Float.class)) {
        return Float.toString((Float) object);
      } else
      if (object.getClass().equals(Double.class)) {
        return Double.toString((Double) object);
      } else
      if (object.getClass().equals(Boolean.class)) {
        return Integer.toString(((Boolean) object) ? 1 : 0);
      } else {
        return object.toString();
      }
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Добавляет в запрос условие column=value<br/>
   * value будет приведено к String как и все параметры условий
   *
   * @param column название поля
   * @param value  значение
   * @return this
   */
  public QueryBuilder equal(@NonNull String column, @Nullable Object value) {
    String v = QueryBuilder.toSqlLiteral(value);
    if (v == null) {
      throw new NullPointerException();
    } else {
      conditions.add(new Condition(ConditionType.EQUALS, column, v));
    }
    return this;
  }

  // Unlike equal, a null literal is replaced with an empty string instead of throwing.
  public QueryBuilder notEqual(@NonNull String column, @Nullable Object value) {
    String v = QueryBuilder.toSqlLiteral(value);
    if (v == null) {
      v = "";
    }
    conditions.add(new Condition(ConditionType.NOT_EQUALS, column, v));
    return this;
  }

  public QueryBuilder equalTo(@NonNull String column, @Nullable Object value) {
    return equal(column, value);
  }

  public QueryBuilder whereEquals(@NonNull String column, @Nullable Object value) {
    return equal(column, value);
  }

  // Joins column <> value to what precedes it with OR.
  public QueryBuilder orEquals(@NonNull String column, @Nullable Object value) {
    return or().notEqual(column, value);
  }

  public QueryBuilder like(@NonNull String column, @Nullable Object value) {
    String v = QueryBuilder.toSqlLiteral(value);
    if (v == null) {
      throw new NullPointerException();
    } else {
      conditions.add(new Condition(ConditionType.LIKE, column, v));
    }
    return this;
  }

  // A trailing AND or OR is replaced by AND, so or().and() leaves a single AND. Nothing is added
  // to an empty list or right after a group start, where an operator would have no left operand.
  public QueryBuilder and() {
    if (lastCondition() != null &&
        (lastCondition().type.equals(ConditionType.AND) || lastCondition().type.equals(ConditionType.OR))) {
      conditions.set(conditions.size() - 1, new Condition(ConditionType.AND));
    } else if (conditions.size() > 0 && !conditions.get(conditions.size() - 1).type.equals(ConditionType.GROUP_START)) {
      conditions.add(new Condition(ConditionType.AND));
    }
    return this;
  }

  private Condition lastCondition() {
    return conditions.size() > 0 ? conditions.get(conditions.size() - 1) : null;
  }

  // Mirrors and(): a trailing AND or OR is replaced by OR, and nothing is added to an empty list
  // or right after a group start.
  public QueryBuilder or() {
    if (lastCondition() != null &&
        (lastCondition().type.equals(ConditionType.AND) || lastCondition().type.equals(ConditionType.OR))) {
      conditions.set(conditions.size() - 1, new Condition(ConditionType.OR));
    } else if (lastCondition() != null && !lastCondition().type.equals(ConditionType.GROUP_START)) {
      conditions.add(new Condition(ConditionType.OR));
    }
    return this;
  }

  // A group joined to what precedes it with AND.
  public QueryBuilder startGroup() {
    return and().beginGroup();
  }

  // Opens a group without adding an operator; groupDepth counts open groups so endGroup knows
  // whether a closing bracket is still owed.
  public QueryBuilder beginGroup() {
    groupDepth++;
    conditions.add(new Condition(ConditionType.GROUP_START));
    return this;
  }

  // Trailing operators are removed first. If the group start is now last, the empty group is
  // dropped; otherwise a GROUP_END is appended while groupDepth is positive. For example,
  // beginGroup().endGroup() leaves the list unchanged and groupDepth back where it was.
  public QueryBuilder endGroup() {
    removeTrailingOperators();
    if (lastCondition() != null && lastCondition().type.equals(ConditionType.GROUP_START)) {
      conditions.remove(conditions.size() - 1);
      groupDepth--;
    } else if (lastCondition() != null && (lastCondition().type.equals(ConditionType.AND)
        || lastCondition().type.equals(ConditionType.OR) || lastCondition().type.equals(ConditionType.NOT))) {
      Condition end = new Condition(ConditionType.GROUP_END);

      if (conditions.size() > 0) {
        conditions.set(conditions.size() - 1, end);
      }

    } else if (groupDepth > 0) {
      conditions.add(new Condition(ConditionType.GROUP_END));
      groupDepth--;
    }
    return this;
  }

  // Gathers the run of NOT, OR and AND entries at the end of the list, then removes them, so [a,
  // AND, OR] becomes [a]. Condition does not override equals, so remove(Object) removes those same
  // instances.
  private void removeTrailingOperators() {
    Stack<Condition> reversed = new Stack<Condition>();
    for (int i = conditions.size() - 1; i >= 0; i--) {
      Condition c = conditions.get(i);
      if (c.type.equals(ConditionType.NOT) || c.type.equals(ConditionType.OR) || c.type.equals(ConditionType.AND)) {
        reversed.push(c);
      } else {
        break;
      }
    }

    while (!reversed.isEmpty()) {
      conditions.remove(reversed.pop());
    }

  }


  public final QueryResult build() {
    return compile();
  }

  public final QueryResult compile() {


    // Iterates over a copy so entries can be removed from conditions during the backward scan.
    ArrayList<Condition> rev = new ArrayList<Condition>();
    rev.addAll(conditions);

    boolean trailingOperator = true;
    int groupEnd = 0;
    // From the end, the leading run of AND, OR, NOT and GROUP_START entries is dropped, along with
    // any GROUP_START that has no GROUP_END after it. For example, [a, AND, (, b] loses the (
    // because no ) follows it.
    for (int i = rev.size() - 1; i >= 0; i--) {
      Condition c = rev.get(i);
      if (trailingOperator) {
        switch (c.type) {
          case AND:
          case OR:
          case NOT:
          case GROUP_START:
            conditions.remove(c);
            break;
          default:
            trailingOperator = false;
            break;
        }
      }

      if (c.type == ConditionType.GROUP_END) {
        groupEnd++;
      }

      if (c.type == ConditionType.GROUP_START && groupEnd == 0) {
        conditions.remove(c);
      }

    }

    // The result is built only on the first compile; later calls return the cached QueryResult
    // even if conditions were added since.
    if (compiled == null) {

      boolean first = true;
      boolean firstOrder = true;

      compiled = new QueryResult();

      StringBuilder queryBuilder = new StringBuilder();
      StringBuilder orderBuilder = new StringBuilder();
      StringBuilder groupByBuilder = new StringBuilder();
      StringBuilder columnBuilder = new StringBuilder();

      removeTrailingOperators();

      // Each select entry's column becomes one element of compiled.columns, in list order.
      if (selectColumns.size() > 0) {
        int i = 0;
        compiled.columns = new String[selectColumns.size()];
        for (Condition column : selectColumns) {
          compiled.columns[i] = column.column;
          columnBuilder.append(column.column);
          columnBuilder.append(",");
          i++;
        }
      }

      if (groupColumns.size() > 0) {
        for (Condition column : groupColumns) {
          groupByBuilder.append(column.column);
          groupByBuilder.append(",");
        }
      }

      ArrayList<String> args = new ArrayList<String>();

      // Each entry adds one SQL fragment, and entries after the first are preceded by a space. For
      // example, [a=1, AND, b=2] gives "a = ? AND b = ?" with args ["1", "2"].
      for (Condition c : conditions) {
        if (!first) {
          queryBuilder.append(" ");
        }

        if (!firstOrder) {
          orderBuilder.append(" ");
        }

        switch (c.type) {
          case EQUALS:
            queryBuilder.append(c.column).append(" = ?");
            args.add(c.value);
            break;
          case NOT_EQUALS:
            queryBuilder.append(c.column).append(" <> ?");
            args.add(c.value);
            break;
          case GREATER:
            queryBuilder.append(c.column).append(" > ?");
            args.add(c.value);
            break;
          case SMALLER:
            queryBuilder.append(c.column).append(" < ?");
            args.add(c.value);
            break;
          case LIKE:
            queryBuilder.append(c.column).append(" LIKE ?");
            args.add(c.value);
            break;
          case AND:
            // An operator in the first position is dropped; because first turns false after any
            // entry, later operators are always written.
            if (!first || !firstOrder) {
              queryBuilder.append("AND");
            }
            break;
          case OR:
            if (!first || !firstOrder) {
              queryBuilder.append("OR");
            }
            break;
          case NOT:
            queryBuilder.append("NOT");
            break;
          case GROUP_START:
            queryBuilder.append("(");
            break;
          case GROUP_END:
            queryBuilder.append(")");
            break;
          // ORDER entries go to the ORDER BY text rather than the selection, separated by commas.
          case ORDER:
            if (!firstOrder) {
              orderBuilder.append(",");
            }
            orderBuilder.append(c.column);
            firstOrder = false;
            break;
          case DESC:
            if (!firstOrder) {
              orderBuilder.append("DESC");
            }
            break;
          // SELECT, HAVING and GROUP entries in the condition list are rejected: the list and the
          // cache are reset, and a RuntimeException is thrown.
          default:
            conditions.clear();
            compiled = null;
            throw new RuntimeException("Error compiling SQL statement.");
        }

        first = false;
      }

      compiled.selection = queryBuilder.toString().trim();
      compiled.selectionArgs = args.toArray(new String[args.size()]);
      String orderBy = orderBuilder.toString().trim();
      String group = groupByBuilder.toString().trim();

      compiled.orderBy = removeTrailingComma(orderBy);
      compiled.groupBy = removeTrailingComma(group);

      compiled.offset = offset;
      compiled.limit = limit;

      // The condition list is emptied after building, so the conditions are consumed by the cached
      // result.
      conditions.clear();

    }

    return compiled;

  }

  // Strips only a final comma, so "a,b," becomes "a,b" and "a,b" stays as it is; null returns
  // null.
  private static String removeTrailingComma(String orderBy) {
    if (orderBy == null) return null;
    int lastComma = orderBy.lastIndexOf(",");
    return lastComma >= 0 && lastComma == orderBy.length() - 1 ? orderBy.substring(0, orderBy.length() - 1) : orderBy;
  }

  public enum ConditionType {
    EQUALS,
    NOT_EQUALS,
    GREATER,
    SMALLER,
    LIKE,
    AND,
    OR,
    NOT,
    GROUP_START,
    GROUP_END,
    ORDER, SELECT, DESC, HAVING, GROUP
  }

  // One list entry: either a comparison with a column and a literal value, or an operator or
  // bracket marker whose column and value stay null.
  public static final class Condition {
    final ConditionType type;
    String column;
    String value;

    public Condition(ConditionType type, String column, String value) {
      this.type = type;
      this.column = column;
      this.value = value;
    }

    public Condition(ConditionType type) {
      this.type = type;
    }

  }

  // Output of compile: selection uses ? placeholders filled in order from selectionArgs. compile
  // overwrites the offset and limit defaults with the builder's values.
  public static final class QueryResult {
    public String selection;
    public String orderBy;
    public String groupBy;
    public String[] selectionArgs;
    public String[] columns;
    int offset = 0;
    int limit = -1;
  }

}
