/*
 * Host stand-in for kd.bos.formula.excel.Expr: a parsed formula node. parse reads numbers, names,
 * + - * /, comparisons (= != < > <= >=), and/or, parentheses and calls of now(); eval computes it
 * over named values. toString gives the source form, so a call prints as now().
 */
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Expr {

    public abstract Object eval(Map<String, Object> vars);

    public abstract void collectNames(Set<String> names);

    public static Expr parse(String text) {
        Parser parser = new Parser(text);
        Expr expr = parser.or();
        parser.skip();
        if (parser.pos < text.length()) {
            throw new IllegalArgumentException("unexpected text at " + parser.pos + " in " + text);
        }
        return expr;
    }

    /** Numbers compare by value, anything else by its text; a Date by its time. */
    public static int compare(Object a, Object b) {
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    public static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return null;
    }

    static final class Literal extends Expr {
        private final Object value;
        private final String source;

        Literal(Object value, String source) {
            this.value = value;
            this.source = source;
        }

        public Object eval(Map<String, Object> vars) {
            return value;
        }

        public void collectNames(Set<String> names) {
        }

        public String toString() {
            return source;
        }
    }

    static final class Name extends Expr {
        private final String name;

        Name(String name) {
            this.name = name;
        }

        public Object eval(Map<String, Object> vars) {
            return vars.get(name);
        }

        public void collectNames(Set<String> names) {
            names.add(name);
        }

        public String toString() {
            return name;
        }
    }

    static final class Call extends Expr {
        private final String name;
        private final List<Expr> args;

        Call(String name, List<Expr> args) {
            this.name = name;
            this.args = args;
        }

        public Object eval(Map<String, Object> vars) {
            switch (name.toLowerCase()) {
                case "now":
                    return new java.util.Date();
                default:
                    throw new IllegalArgumentException("unknown function " + name);
            }
        }

        public void collectNames(Set<String> names) {
            for (Expr arg : args) {
                arg.collectNames(names);
            }
        }

        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                text.append(i == 0 ? "" : ",").append(args.get(i));
            }
            return text.append(')').toString();
        }
    }

    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        boolean take(String token) {
            skip();
            if (text.regionMatches(true, pos, token, 0, token.length())) {
                boolean word = Character.isLetter(token.charAt(0));
                int end = pos + token.length();
                if (word && end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
                    return false;
                }
                pos = end;
                return true;
            }
            return false;
        }

        Expr or() {
            Expr left = and();
            while (take("or")) {
                left = new BinaryExpr("or", left, and());
            }
            return left;
        }

        Expr and() {
            Expr left = compare();
            while (take("and")) {
                left = new BinaryExpr("and", left, compare());
            }
            return left;
        }

        Expr compare() {
            Expr left = sum();
            for (String op : new String[]{"<=", ">=", "!=", "=", "<", ">"}) {
                if (take(op)) {
                    return new BinaryExpr(op, left, sum());
                }
            }
            return left;
        }

        Expr sum() {
            Expr left = product();
            while (true) {
                if (take("+")) {
                    left = new BinaryExpr("+", left, product());
                } else if (take("-")) {
                    left = new BinaryExpr("-", left, product());
                } else {
                    return left;
                }
            }
        }

        Expr product() {
            Expr left = unary();
            while (true) {
                if (take("*")) {
                    left = new BinaryExpr("*", left, unary());
                } else if (take("/")) {
                    left = new BinaryExpr("/", left, unary());
                } else {
                    return left;
                }
            }
        }

        Expr unary() {
            if (take("-")) {
                return new BinaryExpr("-", new Literal(BigDecimal.ZERO, "0"), unary());
            }
            return primary();
        }

        Expr primary() {
            skip();
            if (take("(")) {
                Expr inner = or();
                expect(")");
                return inner;
            }
            int start = pos;
            if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                String number = text.substring(start, pos);
                return new Literal(new BigDecimal(number), number);
            }
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("expected a value at " + pos + " in " + text);
            }
            String name = text.substring(start, pos);
            if (take("(")) {
                List<Expr> args = new ArrayList<>();
                if (!take(")")) {
                    do {
                        args.add(or());
                    } while (take(","));
                    expect(")");
                }
                return new Call(name, args);
            }
            return new Name(name);
        }

        void expect(String token) {
            if (!take(token)) {
                throw new IllegalArgumentException("expected " + token + " at " + pos + " in " + text);
            }
        }
    }
}
