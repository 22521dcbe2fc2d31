package com.selrofen.pdf.render;

import java.util.Stack;

/**
 * One operator of a content stream with its operands.
 */
public class ContentOperator {

    /** The operator name, e.g. "Tf" */
    public String name;

    /** The operands in the order the parser pushed them, the instruction name on top */
    public Stack operands;

    /** constructor
     * @param name the operator name
     */
    public ContentOperator(String name) {
        this.name = name;
    }

    /**
     * Takes over the entries of the parser's operand stack and empties it,
     * so that the next operator starts with its own operands.
     */
    public void setOperands(Stack s) {
        // The clone keeps the operands after the parser's stack is cleared. It is shallow, so both
        // stacks hold the same operand objects.
        operands = (Stack) s.clone();
        s.clear();
    }
}
