/*
 * Runs the semantic actions of a java_cup LR parser that reads PDF content-stream operators. The
 * parser passes runAction a reduction number and its symbol stack. Each operator reduction copies
 * the operands it needs from that stack onto a shared operand stack and pushes the operator name
 * last. It then asks the graphics state for a ContentOperator of that name, gives it the operand
 * stack and passes it to the content sink. Operand, array and dictionary reductions instead return
 * Java values (Number, String, Boolean, Vector, HashMap) that enclosing reductions read. The three
 * shared objects are fetched from the owning PdfStreamParser on every use.
 */
package com.selrofen.pdf.parser;

import com.selrofen.pdf.render.ContentSink;
import com.selrofen.pdf.render.ContentOperator;
import com.selrofen.pdf.render.GraphicsState;

import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Holds no state of its own besides the owning parser; every action reaches the operand stack,
 * graphics state and sink only through that parser.
 */
class ParserActions {
  /**
   * Owning parser, fixed at construction; it is the one source of the graphics state, content sink
   * and operand stack that the actions use.
   */
  private final PdfStreamParser parser;

  /**
   * Asks the parser on each call instead of caching, so an action always uses whatever graphics
   * state the parser returns at that moment. Operator reductions call it to turn an operator name
   * into a ContentOperator.
   */
  public GraphicsState getGraphicsState() {
    return parser.getGraphicsState();
  }

  /**
   * Fetched from the parser each time. Every operator reduction ends by adding its ContentOperator
   * here, so the sink receives operators in the order the reductions run.
   */
  public ContentSink getContentSink() {
    return parser.getContentSink();
  }

  /**
   * Raw Stack shared by all actions. Operand-list reductions push values onto it without emitting
   * anything, and operator reductions push their own operands and name before handing the whole
   * stack to setOperands. Nothing in this class pops or clears it.
   */
  public Stack getOperands() {
    return parser.getOperands();
  }

  /**
   * Binds the actions to the parser whose state they read and change; the reference never changes
   * afterwards.
   */
  ParserActions(PdfStreamParser parser) {
    this.parser = parser;
  }

  /**
   * Runs the semantic action of the given reduction. Operators push their operands and
   * their name onto the operand stack and hand the resulting operator to the content sink.
   */
  public final Symbol runAction(int parser_act_num, lr_parser parser_local, Stack parser_stack, int parser_top)
      throws Exception {
    // parser_top is the index of the topmost Symbol in parser_stack, so parser_top - k is the k-th
    // symbol back from the end of the production being reduced. For an n-symbol production the
    // first symbol sits at parser_top - (n - 1). Each case returns a new Symbol whose first
    // argument is the left-hand nonterminal's number, whose left position comes from the first
    // symbol and whose right position comes from the last, so a reduction spans exactly its
    // children.
    switch (parser_act_num) {
      // Nonterminal 1 built from one symbol with no value; only that symbol's position is carried
      // over.
      case 0:
        return new Symbol(1, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // Start-production reduction: the value of the symbol below the top becomes the value of the
      // whole parse, and the span runs from that symbol to the top one.
      case 1:
        {
          int s1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int s1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Object s1 = ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          Symbol RESULT = new Symbol(0, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, s1);
          // done_parsing() marks the parse as finished, so the lr_parser driver leaves its loop
          // and hands back this Symbol as the parse result.
          parser_local.done_parsing();
          return RESULT;
        }

      // Empty alternative of nonterminal 1. Nothing was consumed, so both ends take the right
      // position of the symbol already on top, giving a zero-width span just after the preceding
      // input. Cases 126, 131, 173 and 175 use the same rule.
      case 2:
        return new Symbol(1, ((Symbol) parser_stack.elementAt(parser_top - 0)).right,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // Two-symbol alternative of nonterminal 2, spanning from the lower symbol to the top one;
      // neither child's value is kept, so the result is null.
      case 3:
        return new Symbol(2, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // One-symbol alternative of nonterminal 2. Together with case 3, nonterminal 2 can stand for
      // one symbol or a pair of them, always with a null value.
      case 4:
        return new Symbol(2, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // Seventy-one reductions (5 through 75) share one body. Each wraps a single symbol into
      // nonterminal 3 and keeps only its position; no operand is pushed and nothing is sent to the
      // sink.
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
        return new Symbol(3, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // Operator with no operands. Every operator reduction follows this order: push the operands
      // left to right, push the operator name, create the operator, attach the stack, emit it. The
      // name must be pushed before setOperands runs, because the operator receives the stack as it
      // is at that moment, with the name on top.
      case 76:
        {
          Object RESULT = null;
          getOperands().push("b"); // instruction
          // createOperator gets the same literal that was just pushed. Keeping the two strings
          // identical is what ties the stack contents to the operator kind.
          ContentOperator cc = getGraphicsState().createOperator("b");
          // The whole shared stack is passed, not a slice, so anything earlier reductions left on
          // it is part of what the operator receives.
          cc.setOperands(getOperands());
          // Emitting comes last, after the operands are attached, so the sink never receives an
          // operator whose operands are not yet set.
          getContentSink().addOperator(cc);
          // Single-symbol production (the keyword alone), so both positions come from the top
          // symbol and the value stays null.
          return new Symbol(5, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Same emit sequence under the name B. With zero operands, the only thing added to the stack
      // is the name.
      case 77:
        {
          Object RESULT = null;
          getOperands().push("B"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("B");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(6, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // b* and B* (next case) follow the zero-operand pattern; only the literal and the returned
      // nonterminal number (7, 8) differ.
      case 78:
        {
          Object RESULT = null;
          getOperands().push("b*"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("b*");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(7, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 79:
        {
          Object RESULT = null;
          getOperands().push("B*"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("B*");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(8, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Marked-content start with an inline property dictionary. Three-symbol production: tag name
      // at parser_top - 2, dictionary at parser_top - 1, keyword on top. For '/Span <</MCID 3>>
      // BDC' the stack gains the tag String, a HashMap mapping MCID to 3, and then 'BDC'.
      case 80:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          HashMap e2 = (HashMap) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // tag
          getOperands().push(e2); // properties
          getOperands().push("BDC"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("BDC");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(29, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Same operator as case 80, but the second operand is a String rather than a HashMap.
      // Whatever reads BDC operands must therefore accept either type in the slot after the tag.
      case 81:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e2 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // tag
          getOperands().push(e2); // properties
          getOperands().push("BDC"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("BDC");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(29, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Inline image. The production has four symbols: its start is at parser_top - 3, the
      // dictionary at parser_top - 2 and the raw bytes are the top symbol's value. Unlike other
      // operators, the markers BI, ID and EI are pushed around the two values, giving the stack
      // ..., BI, dictionary, ID, bytes, EI.
      case 82:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          HashMap e1 = (HashMap) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          byte[] e2 = (byte[]) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          getOperands().push("BI");
          getOperands().push(e1); // image dictionary
          getOperands().push("ID");
          getOperands().push(e2); // image data
          getOperands().push("EI");
          // The operator is created under the name BI, yet the top of the stack is EI. In every
          // other operator case the top entry equals the created operator's name.
          ContentOperator cc = getGraphicsState().createOperator("BI");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          // The span starts at the BI keyword three symbols down, so it covers the dictionary, ID
          // and image data as well.
          return new Symbol(9, ((Symbol) parser_stack.elementAt(parser_top - 3)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Marked-content start with only a tag: two symbols, with the tag at parser_top - 1 and the
      // keyword on top.
      case 83:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // tag
          getOperands().push("BMC"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("BMC");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(39, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Text-object start; no operands, so only the name is pushed.
      case 84:
        {
          Object RESULT = null;
          getOperands().push("BT"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("BT");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(10, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // BX and EX (case 98) take no operands; nothing here pairs them, so they reach the sink
      // exactly as they appear.
      case 85:
        {
          Object RESULT = null;
          getOperands().push("BX"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("BX");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(11, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Six-number operator: the operands sit at parser_top - 6 through parser_top - 1 with the
      // keyword on top, so the production has seven symbols. Deeper entries come earlier in the
      // source, which is why e1 is read from parser_top - 6. For '10 20 30 40 50 60 c' the stack
      // gains 10, 20, 30, 40, 50, 60 and then 'c'.
      case 86:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 6)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 6)).right;
          // The Number cast accepts any numeric value the lexer produced. A value of another type
          // here throws ClassCastException, which propagates out of runAction.
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 6)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 5)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 5)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 5)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e5left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e5right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e5 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e6left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e6right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e6 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // curveto params
          getOperands().push(e2); // curveto params
          getOperands().push(e3); // curveto params
          getOperands().push(e4); // curveto params
          getOperands().push(e5); // curveto params
          getOperands().push(e6); // curveto params
          getOperands().push("c"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("c");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(51, ((Symbol) parser_stack.elementAt(parser_top - 6)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // cm has the same six-number layout as c. For '1 0 0 1 72 72 cm' the stack gains 1, 0, 0, 1,
      // 72, 72 and then 'cm'.
      case 87:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 6)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 6)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 6)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 5)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 5)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 5)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e5left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e5right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e5 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e6left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e6right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e6 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // concat params
          getOperands().push(e2); // concat params
          getOperands().push(e3); // concat params
          getOperands().push(e4); // concat params
          getOperands().push(e5); // concat params
          getOperands().push(e6); // concat params
          getOperands().push("cm"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("cm");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(52, ((Symbol) parser_stack.elementAt(parser_top - 6)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // One name operand below the keyword. CS here and cs in the next case differ only in the
      // pushed literal and the nonterminal number (40, 41).
      case 88:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setstrokecolorspace params
          getOperands().push("CS"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("CS");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(40, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 89:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setfillcolorspace params
          getOperands().push("cs"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("cs");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(41, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Dash pattern: the first operand is a Vector, the type the array reduction in case 160
      // returns, and the phase is a Number. For '[3 2] 0 d' the stack gains one Vector for the
      // whole array, the number 0 and then 'd'.
      case 90:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Vector e1 = (Vector) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setdash params
          getOperands().push(e2); // setdash params
          getOperands().push("d"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("d");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(30, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // d0 reads two Numbers and pushes them in source order; d1 in the next case reads six with
      // the same layout as c.
      case 91:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setcharwidth params
          getOperands().push(e2); // setcharwidth params
          getOperands().push("d0"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("d0");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(53, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 92:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 6)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 6)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 6)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 5)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 5)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 5)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e5left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e5right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e5 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e6left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e6right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e6 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setcachedevice params
          getOperands().push(e2); // setcachedevice params
          getOperands().push(e3); // setcachedevice params
          getOperands().push(e4); // setcachedevice params
          getOperands().push(e5); // setcachedevice params
          getOperands().push(e6); // setcachedevice params
          getOperands().push("d1"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("d1");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(54, ((Symbol) parser_stack.elementAt(parser_top - 6)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Do takes one name operand: the keyword is on top and the name is one below it.
      case 93:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // drawobject params
          getOperands().push("Do"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Do");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(42, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // DP with an inline dictionary. Case 95 is the variant whose second operand is a String, so,
      // as with BDC, the slot after the tag holds either a HashMap or a String.
      case 94:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          HashMap e2 = (HashMap) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // tag
          getOperands().push(e2); // dictionary
          getOperands().push("DP"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("DP");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(31, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 95:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e2 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // tag
          getOperands().push(e2); // dictionary
          getOperands().push("DP"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("DP");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(31, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 96:
        {
          Object RESULT = null;
          getOperands().push("EMC"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("EMC");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(12, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // ET and EX (next case) take no operands. Nothing here checks that ET follows a BT, so each
      // goes to the sink as written.
      case 97:
        {
          Object RESULT = null;
          getOperands().push("ET"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("ET");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(13, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 98:
        {
          Object RESULT = null;
          getOperands().push("EX"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("EX");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(14, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Fill operators f, F and f* (this and the next two cases) follow the zero-operand pattern
      // and differ only in literal and nonterminal number (15, 16, 17).
      case 99:
        {
          Object RESULT = null;
          getOperands().push("f"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("f");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(15, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 100:
        {
          Object RESULT = null;
          getOperands().push("F"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("F");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(16, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 101:
        {
          Object RESULT = null;
          getOperands().push("f*"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("f*");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(17, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Gray level with one Number operand, G here and g in the next case. For '0.5 G' the stack
      // gains 0.5 and then 'G'.
      case 102:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setstrokegray params
          getOperands().push("G"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("G");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(55, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 103:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setfillgray params
          getOperands().push("g"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("g");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(56, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // gs pushes only the name String of its operand; no lookup of what that name refers to
      // happens here.
      case 104:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setstate params
          getOperands().push("gs"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("gs");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(43, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Zero-operand operator; only 'h' is added to the stack.
      case 105:
        {
          Object RESULT = null;
          getOperands().push("h"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("h");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(18, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // i, j and J (this and the next two cases) each push one Number. Values are not
      // range-checked here, so '7 j' is passed on unchanged as 7 and 'j'.
      case 106:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setflatness params
          getOperands().push("i"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("i");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(57, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 107:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setlinejoin params
          getOperands().push("j"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("j");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(58, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 108:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setlinecap params
          getOperands().push("J"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("J");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(59, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Four-number colour operator, K here and k in the next case. For '0 0 0 1 K' the stack
      // gains 0, 0, 0, 1 and then 'K'; the first value comes from parser_top - 4.
      case 109:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setstrokecmyk params
          getOperands().push(e2); // setstrokecmyk params
          getOperands().push(e3); // setstrokecmyk params
          getOperands().push(e4); // setstrokecmyk params
          getOperands().push("K"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("K");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(60, ((Symbol) parser_stack.elementAt(parser_top - 4)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 110:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setfillcmyk params
          getOperands().push(e2); // setfillcmyk params
          getOperands().push(e3); // setfillcmyk params
          getOperands().push(e4); // setfillcmyk params
          getOperands().push("k"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("k");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(61, ((Symbol) parser_stack.elementAt(parser_top - 4)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Three-symbol production whose first two values are the coordinates; only those two Numbers
      // and the name are pushed. For '100 200 l' the stack gains 100, 200 and then 'l'.
      case 111:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          String e3 = (String) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          getOperands().push(e1); // lineto params
          getOperands().push(e2); // lineto params
          getOperands().push("l"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("l");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(62, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Two coordinates below the keyword, laid out like the line case. For '5 5 m' the stack
      // gains 5, 5 and then 'm'.
      case 112:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // moveto params
          getOperands().push(e2); // moveto params
          getOperands().push("m"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("m");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(63, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // One Number operand; for '10 M' the stack gains 10 and then 'M'.
      case 113:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setmiterlimit params
          getOperands().push("M"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("M");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(64, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // MP pushes one tag String, the same operand shape as BMC but without a matching end.
      case 114:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // tag
          getOperands().push("MP"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("MP");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(44, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Zero-operand operator; only 'n' is added to the stack.
      case 115:
        {
          Object RESULT = null;
          getOperands().push("n"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("n");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(19, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // q and Q (next case) take no operands. Nothing here pairs them, so an unbalanced run of q
      // and Q reaches the sink as it appears.
      case 116:
        {
          Object RESULT = null;
          getOperands().push("q"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("q");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(20, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 117:
        {
          Object RESULT = null;
          getOperands().push("Q"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Q");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(21, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Rectangle with four Numbers read from parser_top - 4 down to parser_top - 1. For '0 0 612
      // 792 re' the stack gains 0, 0, 612, 792 and then 're'.
      case 118:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // rect params
          getOperands().push(e2); // rect params
          getOperands().push(e3); // rect params
          getOperands().push(e4); // rect params
          getOperands().push("re"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("re");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(65, ((Symbol) parser_stack.elementAt(parser_top - 4)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Three-number colour operator, RG here and rg in the next case. For '1 0 0 RG' the stack
      // gains 1, 0, 0 and then 'RG'.
      case 119:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setstrokecolor params
          getOperands().push(e2); // setstrokecolor params
          getOperands().push(e3); // setstrokecolor params
          getOperands().push("RG"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("RG");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(66, ((Symbol) parser_stack.elementAt(parser_top - 3)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 120:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setfillcolor params
          getOperands().push(e2); // setfillcolor params
          getOperands().push(e3); // setfillcolor params
          getOperands().push("rg"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("rg");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(67, ((Symbol) parser_stack.elementAt(parser_top - 3)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // The operand is accepted as a Number here and as a String in case 122. Both push one value
      // before the name ri, so that operand's type varies.
      case 121:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // rendering intent params
          getOperands().push("ri"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("ri");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(68, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 122:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // rendering intent params
          getOperands().push("ri"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("ri");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(68, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // s and S (next case) follow the zero-operand pattern; only the literal and the nonterminal
      // number (22, 23) differ.
      case 123:
        {
          Object RESULT = null;
          getOperands().push("s"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("s");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(22, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 124:
        {
          Object RESULT = null;
          getOperands().push("S"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("S");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(23, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Builds nonterminal 27 one Number at a time. The Number is the lower of two symbols and
      // goes straight onto the shared stack, with no operator emitted and a null value returned.
      // The pushed values stay there for a later operator reduction such as SC or sc, which push
      // no operands of their own.
      case 125:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1);
          return new Symbol(27, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Empty alternative of nonterminal 27; it pushes nothing and spans zero width.
      case 126:
        return new Symbol(27, ((Symbol) parser_stack.elementAt(parser_top - 0)).right,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // SC pushes only its name. Its components are already on the stack from reductions like case
      // 125, because an LR parser reduces the parts of a production before the production itself.
      // For '0.5 0.2 0.1 SC' the stack ends with those three numbers, in the order their
      // reductions ran, and then 'SC'.
      case 127:
        {
          Object RESULT = null;
          getOperands().push("SC"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("SC");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(32, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // sc works like SC; its span starts at the symbol one below the keyword.
      case 128:
        {
          Object RESULT = null;
          getOperands().push("sc"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("sc");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(45, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Nonterminal 28 is like 27, but it can also come from a lone String (case 130), so the
      // values it leaves on the stack may include a name as well as Numbers. Each value is pushed
      // as soon as its reduction runs.
      case 129:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1);
          return new Symbol(28, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // One-symbol alternative: a String on its own is pushed and the list value stays null.
      case 130:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          getOperands().push(e1);
          return new Symbol(28, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Empty alternative of nonterminal 28; nothing is pushed.
      case 131:
        return new Symbol(28, ((Symbol) parser_stack.elementAt(parser_top - 0)).right,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // SCN and scn (next case) push only their names, like SC, and rely on values earlier
      // reductions such as 129 and 130 left on the stack.
      case 132:
        {
          Object RESULT = null;
          getOperands().push("SCN"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("SCN");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(33, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 133:
        {
          Object RESULT = null;
          getOperands().push("scn"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("scn");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(34, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // One name operand below the keyword; the name String is pushed as read.
      case 134:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // shading params
          getOperands().push("sh"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("sh");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(46, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Zero-operand text operator; only 'T*' is added to the stack.
      case 135:
        {
          Object RESULT = null;
          getOperands().push("T*"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("T*");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(24, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // One-Number text operator. Tc here and TL, Tr, Ts, Tw and Tz below all push the number and
      // then the name, for example '0.5 Tc' adds 0.5 and 'Tc'.
      case 136:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setcharspacing params
          getOperands().push("Tc"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Tc");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(47, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Two Numbers in the same layout as move-to. For '0 -14 Td' the stack gains 0, -14 and then
      // 'Td'; TD in the next case has the same shape.
      case 137:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // moveshow params
          getOperands().push(e2); // moveshow params
          getOperands().push("Td"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Td");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(69, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 138:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setleading and moveshow params
          getOperands().push(e2); // setleading and moveshow params
          getOperands().push("TD"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("TD");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(70, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Font selection: a name String from parser_top - 2 and a size Number from parser_top - 1.
      // For '/F1 12 Tf' the stack gains the font-name String, 12 and then 'Tf'.
      case 139:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // fontspecification params
          getOperands().push(e2); // fontspecification params
          getOperands().push("Tf"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Tf");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(48, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // The String is pushed as the lexer produced it, with no conversion here; the ' operator in
      // case 153 has the same shape.
      case 140:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // string param for show text
          getOperands().push("Tj"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Tj");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(49, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // TJ takes its array as one Vector, so the whole array becomes a single stack element rather
      // than one element per item.
      case 141:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Vector e1 = (Vector) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // parameters for showtext
          getOperands().push("TJ"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("TJ");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(35, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 142:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setleading params
          getOperands().push("TL"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("TL");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(71, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Six Numbers in the same layout as cm. For '1 0 0 1 72 720 Tm' the stack gains 1, 0, 0, 1,
      // 72, 720 and then 'Tm'.
      case 143:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 6)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 6)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 6)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 5)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 5)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 5)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e5left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e5right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e5 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e6left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e6right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e6 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setmatrix params
          getOperands().push(e2); // setmatrix params
          getOperands().push(e3); // setmatrix params
          getOperands().push(e4); // setmatrix params
          getOperands().push(e5); // setmatrix params
          getOperands().push(e6); // setmatrix params
          getOperands().push("Tm"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Tm");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(72, ((Symbol) parser_stack.elementAt(parser_top - 6)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // One Number with no range check; '7 Tr' adds 7 and 'Tr' unchanged.
      case 144:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // rendermode params
          getOperands().push("Tr"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Tr");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(73, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 145:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setrise params
          getOperands().push("Ts"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Ts");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(74, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 146:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setwordspacing params
          getOperands().push("Tw"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Tw");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(75, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 147:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setscaling param
          getOperands().push("Tz"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("Tz");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(76, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // v here and y in case 152 each take four Numbers, the first from parser_top - 4, pushed in
      // source order before the name.
      case 148:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // curveto params
          getOperands().push(e2); // curveto params
          getOperands().push(e3); // curveto params
          getOperands().push(e4); // curveto params
          getOperands().push("v"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("v");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(77, ((Symbol) parser_stack.elementAt(parser_top - 4)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // One Number operand; for '2 w' the stack gains 2 and then 'w'.
      case 149:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // setlinewidth params
          getOperands().push("w"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("w");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(25, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // W and W* (next case) take no operands; they return different nonterminal numbers (26 and
      // 78).
      case 150:
        {
          Object RESULT = null;
          getOperands().push("W"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("W");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(26, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 151:
        {
          Object RESULT = null;
          getOperands().push("W*"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("W*");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(78, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      case 152:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 4)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 4)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 4)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e3 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e4left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e4right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Number e4 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // curveto params
          getOperands().push(e2); // curveto params
          getOperands().push(e3); // curveto params
          getOperands().push(e4); // curveto params
          getOperands().push("y"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("y");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(79, ((Symbol) parser_stack.elementAt(parser_top - 4)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // The apostrophe is both the pushed name and the name given to createOperator, with one
      // String operand below it.
      case 153:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // string param for show text
          getOperands().push("'"); // instruction
          ContentOperator cc = getGraphicsState().createOperator("'");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(50, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Four-symbol production whose first symbol sits at parser_top - 3. For '2 1 (Hi) "' the
      // stack gains 2, 1, the String and then the double-quote name.
      case 154:
        {
          Object RESULT = null;
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 3)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 3)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 3)).value;
          int e2left = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int e2right = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          Number e2 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int e3left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e3right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          String e3 = (String) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          getOperands().push(e1); // word spacing
          getOperands().push(e2); // char spacing
          getOperands().push(e3); // string for show text
          getOperands().push("\""); // instruction
          ContentOperator cc = getGraphicsState().createOperator("\"");
          cc.setOperands(getOperands());
          getContentSink().addOperator(cc);
          return new Symbol(36, ((Symbol) parser_stack.elementAt(parser_top - 3)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Value-forwarding reductions (cases 155 to 159) push nothing. Each forwards the token's
      // value as the nonterminal's value so that enclosing reductions can read it; here a Boolean
      // becomes nonterminal 81.
      case 155:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          Boolean e1 = (Boolean) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(81, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      // A Number token becomes nonterminal 80 with the same value.
      case 156:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(80, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      // Two different String tokens (this case and the next) both map to nonterminal 38, so a rule
      // expecting 38 accepts either.
      case 157:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(38, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      case 158:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(38, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      // A String token is forwarded as nonterminal 37.
      case 159:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(37, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      // Array: three symbols, with the opening bracket at parser_top - 2, the contents at
      // parser_top - 1 and the closing bracket on top. The middle symbol's Vector is returned
      // without copying, and the span covers both brackets.
      case 160:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Vector e1 = (Vector) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          return new Symbol(85, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      // Dictionary with the same bracketed layout as case 160, returning the middle symbol's
      // HashMap without copying.
      case 161:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          HashMap e1 = (HashMap) ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          return new Symbol(83, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      // Prints a message to standard output and yields nonterminal 87 with no value; nothing
      // reaches the operand stack or the sink.
      case 162:
        {
          Object RESULT = null;
          System.out.println("GLANCE Parser: sream not implemented yet!! ");
          return new Symbol(87, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, RESULT);
        }

      // Nonterminal 4 from one symbol, keeping only its position.
      case 163:
        return new Symbol(4, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // Cases 164 to 171 fold every operand kind (Boolean, Number, two String kinds, Vector,
      // HashMap and others) into nonterminal 86, forwarding each value unchanged so that one
      // nonterminal can carry any of these types.
      case 164:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          Boolean e1 = (Boolean) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      case 165:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          Number e1 = (Number) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      case 166:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      case 167:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          String e1 = (String) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      case 168:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          Vector e1 = (Vector) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      case 169:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          HashMap e1 = (HashMap) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, e1);
        }

      case 170:
        {
          int e1left = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int e1right = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          Object e1 = ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          System.out.println("GLANCE Parser: sream not implemented yet!! ");
          // streams are passed on as a placeholder value
          return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, "STREAM");
        }

      // Nonterminal 86 with a null value. If such a value reaches case 172 or 174 it is stored as
      // null, which HashMap and Vector both allow.
      case 171:
        return new Symbol(86, ((Symbol) parser_stack.elementAt(parser_top - 0)).left,
            ((Symbol) parser_stack.elementAt(parser_top - 0)).right, null);

      // Dictionary entries: three symbols, with the key name at parser_top - 2, the value at
      // parser_top - 1 and the map for the remaining entries on top. That map already exists when
      // this runs, so each pair is added to it and the same map is passed upward.
      case 172:
        {
          int nameleft = ((Symbol) parser_stack.elementAt(parser_top - 2)).left;
          int nameright = ((Symbol) parser_stack.elementAt(parser_top - 2)).right;
          String name = (String) ((Symbol) parser_stack.elementAt(parser_top - 2)).value;
          int anyOperandleft = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int anyOperandright = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Object anyOperand = ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          int dictionaryContentleft = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int dictionaryContentright = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          HashMap dictionaryContent = (HashMap) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          // HashMap.put replaces any value already stored under the same key by the entries that
          // follow this one in the source.
          dictionaryContent.put(name, anyOperand);
          return new Symbol(82, ((Symbol) parser_stack.elementAt(parser_top - 2)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, dictionaryContent);
        }

      // Empty dictionary contents. A fresh HashMap is created for each reduction, so separate
      // dictionaries never share a map; the span is zero-width like other empty alternatives.
      case 173:
        {
          HashMap map = new HashMap();
          return new Symbol(82, ((Symbol) parser_stack.elementAt(parser_top - 0)).right,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, map);
        }

      // Array contents: the element is at parser_top - 1 and the Vector for the remaining elements
      // is on top. The element is added to that same Vector, which is then passed upward without
      // copying.
      case 174:
        {
          int elementleft = ((Symbol) parser_stack.elementAt(parser_top - 1)).left;
          int elementright = ((Symbol) parser_stack.elementAt(parser_top - 1)).right;
          Object element = ((Symbol) parser_stack.elementAt(parser_top - 1)).value;
          int operandsleft = ((Symbol) parser_stack.elementAt(parser_top - 0)).left;
          int operandsright = ((Symbol) parser_stack.elementAt(parser_top - 0)).right;
          Vector operands = (Vector) ((Symbol) parser_stack.elementAt(parser_top - 0)).value;
          operands.addElement(element);
          return new Symbol(84, ((Symbol) parser_stack.elementAt(parser_top - 1)).left,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, operands);
        }

      // Empty array contents. A new Vector is created each time, so separate arrays never share
      // storage, and case 174 adds to it.
      case 175:
        {
          Vector operands = new Vector();
          return new Symbol(84, ((Symbol) parser_stack.elementAt(parser_top - 0)).right,
              ((Symbol) parser_stack.elementAt(parser_top - 0)).right, operands);
        }

      // An action number outside 0 to 175 means the parse tables and this switch do not match; a
      // plain Exception is thrown and propagates out of runAction.
      default:
        throw new Exception("Invalid action number found in internal parse table");
    }
  }
}
