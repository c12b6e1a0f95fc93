package oracle.cluster.impl.crs;

/**
 * A condition on resource attributes in the form crsctl takes after -w: "(ATTR OP VALUE)" terms
 * joined with AND and OR, each join in parentheses. Built by CRSFactoryImpl.getFilter.
 */
public class Filter {

    public enum Comparator {
        EQ("="),
        STARTS_WITH("st"),
        ENDS_WITH("en");

        private final String m_op;

        Comparator(String op) {
            m_op = op;
        }
    }

    public enum Operator {
        AND,
        OR
    }

    private final String m_expr;

    Filter(Comparator comp, String attr, String value) {
        m_expr = "(" + attr + " " + comp.m_op + " " + value + ")";
    }

    Filter(Operator op, Filter left, Filter right) {
        m_expr = "(" + left + " " + op.name() + " " + right + ")";
    }

    @Override
    public String toString() {
        return m_expr;
    }
}
