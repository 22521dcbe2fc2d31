package com.selrofen.pdf.parser;

import com.selrofen.pdf.render.ContentSink;
import com.selrofen.pdf.render.GraphicsState;

import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * The <code>PdfStreamParser</code> is a parser for PDF
 * content streams. It is built on the Java CUP LR parser
 * runtime.
 */
public class PdfStreamParser extends lr_parser {

    /** constructor */
    public PdfStreamParser() {
        super();
    }

    /** constructor
     * @param s the scanner to use
     */
    public PdfStreamParser(Scanner s) {
        super(s);
    }
    /** Production table. */
    protected static final short _production_table[][] = 
        PdfStreamTables._production_table;
    /** Access to production table. */
    public  short[][] production_table() {return _production_table;}

    /** Parse-action table. */
    protected static final short[][] _action_table = 
        PdfStreamTables._action_table;
    /** Access to parse-action table. */
    public short[][] action_table() {return _action_table;}

    /** <code>reduce_goto</code> forms the /Reduce-goto/ table. */
    protected static final short _reduce_table[][] = 
        PdfStreamTables._reduce_table;

    /** Access to <code>reduce_goto</code> table. */
    public short[][] reduce_table() {return _reduce_table;}

    /** Instance of action encapsulation class. */
    protected ParserActions actions;
    
    /**
     * Creates the actions object, which holds the code
     * used to reduce productions.
     */
    protected void init_actions() {
        actions = new ParserActions(this);
    }

    /** Invoke a user supplied parse action. */
    public Symbol do_action(
        int                 actionNumber,
        lr_parser    parser,
        Stack         stack,
        int                 top)
        throws java.lang.Exception
        {
        /* call code in generated class */
        return actions.runAction(actionNumber,parser,stack,top);
    }
    /** Indicates start state. */
    public int start_state() {return 0;}

    /** Indicates start production. */
    public int start_production() {return 1;}

    /** <code>EOF</code> Symbol index. */
    public int EOF_sym() {return 0;}

    /** <code>error</code> Symbol index. */
    public int error_sym() {return 1;}

    /** The terminal ids, for the expected tokens of a syntax error. */
    public Class getSymbolContainer() {return PdfStreamSym.class;}

    /** The result stack for this parser */
    public Stack operands = new Stack<>();
    
    /** The current rendering context */
    public ContentSink renderContext;

    /** The current graphics state */
    public GraphicsState graphicsState;

    /**
     * Sets variables needed in the parsers execution context
     * @param rContext page's <code>ContentSink</code> instance
     * @param r page's <code>GraphicsState</code> instance
     */
    public void setRenderEnvironment(ContentSink rContext, GraphicsState r){
        renderContext = rContext;
        graphicsState = r;
    }
    
    /** Page's rendering context */
    public ContentSink getContentSink(){
        return renderContext;
    }
    
    /** Graphics operands for page */
    public GraphicsState getGraphicsState(){
        return graphicsState;
    }
    
    /** The result stack of this parser */
    public Stack getOperands(){
        return operands;
    }
    
    /** User defined report routine. */
    public void report_error(String message, Object info)
    {
        /* create a new stringbuffer to describe the error */
        StringBuffer buf = new StringBuffer("GLANCE: PDF Stream Parse Error");

        /* attempt to get line number information */
        if (info instanceof Symbol)
            if (((Symbol)info).left >= 0 )
            {
                buf.append(" in line " + (((Symbol)info).left+1));
                if (((Symbol)info).right >= 0)
                    buf.append(", column "+(((Symbol)info).right+1));
            }

        /* finish the message */
        buf.append(" : "+message);

        /* print it out */
        System.err.println( buf );
        System.err.println("GLANCE additional INFO:\n" + message + "\n" + info);


    }

    /** User defined fatal-error reporting routine. */
    public void report_fatal_error(String message, Object info) throws java.lang.Exception
    {
        report_error(message, info);
        throw new Exception(message);
    }
}
