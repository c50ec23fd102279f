package prirono.client.problem;

import prirono.Log;
import prirono.RequestSession;
import prirono.Session;
import prirono.StatusCoded;
import prirono.Unwrappable;
import prirono.Unwrapper;
import prirono.j.util.IIterator;
import prirono.j.util.ObjectList;
import prirono.util.ParseException;
import prirono.util.TextBuilder;
import prirono.util.TextUtil;
import prirono.util.XmlAttributes;
import prirono.util.xml.ItemSerializer;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

/**
 * This class contains information about what went wrong.
 * It consists of items, messages, an optional debug text, an error number,
 * an http status and optionally an attached xml tag.
 */
public final class Problem implements Unwrappable,StatusCoded {
  /**
   * These are the items of this problem.
   */
  final ObjectList items;
  /**
   * These are the messages, written as a comma separated list.
   */
  final ObjectList messages;
  /**
   * This prints a single line about the problem.
   */
  @Override
  public String toString()
  {TextBuilder sb=new TextBuilder();
   // Example: debug "x", items a and b, errno 7 gives "x: " then the joined items, then "(7)",
   // then the messages.
   if (debug!=null) sb.append(debug+": ");
   sb.append(TextUtil.join(items));
   if (errno!=0) sb.append("("+errno+")");
   sb.append(TextUtil.join(messages));
   return ""+sb;
  }
  /**
   * The debug text, for example the text of an exception.
   */
  public String getDebug() {return debug;}
  
  /**
   * The debug text, for example the text of an exception.
   */
  String debug;
  /**
   * The error number, 0 if there is none.
   */
  public final int errno;
  
  public XmlNodeView getAttached() {return attached;}
  
  private XmlNodeView attached;
  public final int http;
  // the view this problem was parsed from; cleared once the problem is modified
  XmlNodeView parsedView;
  
/**
 * Gets the problem of a session.
 * @param session The session from which you like to obtain the problem.
 * @param create If there is no problem, a new one is created.
 * @return The problem reported for the session, a new problem if there was none
 * and create is true, else null.
 */
public static Problem ofSession(final Session session,
                                                       boolean create)
{final Object o=Unwrapper.unwrap(session.result());
 // A result that unwraps to a problem is returned as is; otherwise a problem is built from the raw
 // result only when create is set.
 return o instanceof Problem ? (Problem)o :
        create ? Problems.forResult(session.result(),null):null;     
}

/**
 * Like ofSession, but a created problem also records the address of the request's connection.
 */
public static Problem ofRequest(final RequestSession session,
                                boolean create)
{final Object o=Unwrapper.unwrap(session.result());
 return o instanceof Problem ? (Problem)o :
        create ? Problems.forResult(session.result(),session.connection().address()):null;
}

public static Problem existingOf(final Session session) {
  return ofSession(session,false);
}
  
  /**
   * Messages are joined with commas and no spaces, the same form parse splits on in the msgs
   * attribute.
   */
  private String joinMessages() {
   final TextBuilder sb=new TextBuilder();
   for (int i=0;i<messages.size();i++) {
     if (i!=0) sb.append(",");
     sb.appendValue(messages.get(i));
   }
   return sb.toString();   
  }
  
  /**
   * Adds an item with one value.
   * @param key The name of the item.
   * @param value The value of the item.
   * @return This problem.
   */
  Problem addItem(String key,String value) {
    items.put(new ProblemItem(key,new String[] {value}));
    markModified(); return this;
  }
  
      /**
       * Sets the debug text to the given exception.
       * @return This problem.
       */
      Problem setDebug(Throwable e)
      {if (debug!=null)
         Log.log("Debug message "+debug+" replaced with "+e,10,"problem");
       debug=""+e;
       markModified(); return this;
      }

      /**
       * A problem parsed from xml and left unmodified is written back as a copy of that xml, so
       * attributes parse does not read survive a round trip.
       */
      private XmlNode toXml() {
        XmlNode pn;
        if (parsedView!=null) pn=XmlNode.copyOf(parsedView,true); 
        else {
          pn=new XmlNode("problem");
          if (debug  !=null) pn.setAttribute("debug",debug);
          if (errno !=0) pn.setAttribute("errno",""+errno);
          // The http attribute is always written, falling back to the derived status when none was
          // parsed.
          pn.setAttribute("http",""+httpStatus());
          if (!messages.isEmpty())pn.setAttribute("msgs",joinMessages());
          pn.addChild(ItemSerializer.toXml(items));
          if (attached!=null) pn.addChild(attached);
        }
        return pn;
      }
      
      
/**
 * Reads a problem from its xml tag.
 * @param problemRootTag The problem tag.
 * @return The problem structure containing all the extra information.
 * @throws ParseException Thrown if the tag is not a valid problem tag.
 */
public static Problem parse(final XmlNodeView problemRootTag) throws ParseException
{final XmlNodeView pr=problemRootTag;
 
 pr.expectName("problem");
 
 final String debugValue=pr.attributeOr("debug",null);
 // A missing errno reads as 0, meaning no error number; a missing http reads as -1, meaning derive
 // it later.
 final int errnoTagOrZero=XmlAttributes.intAttribute(pr,"errno",0);
 final int httpTag=XmlAttributes.intAttribute(pr,"http",-1);
 final ObjectList items=new ObjectList();
 final IIterator it=pr.children("pitem").iterator();
 while (it.hasNext()) {final XmlNodeView itemstructure=(XmlNodeView)it.next();
                  items.add(ProblemItem.parse(itemstructure));
                }
 final ObjectList messages=new ObjectList();
       final String messagesTag=pr.attributeOr("msgs",null);
 if (messagesTag!=null) messages.addAll(TextUtil.split(messagesTag,',',false));
 
 // The parsed view is kept so toXml can reproduce the tag unchanged until a modifying call clears
 // it.
 final Problem problem=new Problem(errnoTagOrZero,items,messages,debugValue,
                                   pr,httpTag);
 {final XmlNodeView attached=pr.child("attached",null);
  // The attached tag is copied so the problem does not hold on to the parsed document's node.
  if (attached!=null) problem.attached=attached.copy();
 }
 return problem;
}      
/**
 * Extracts the problem from the problem child of a node.
 * @param n The node that may contain a problem tag.
 * @param create If there is no problem, shall we create one?
 * @return The problem of the node. If create is false and there is no problem, null is returned.
 */
public static Problem fromXml(final XmlNode n,final boolean create)
{final XmlNode p=n.childNode("problem",null);
 // A tag that fails to parse still yields a problem, carrying the parse error as its debug text.
 if (p==null)
   if (create) return Problems.createDefault();
   else return null;
 else
   try {return parse(p);}
   catch (ParseException e) {return Problems.withDebug(""+e);}
                              
}  

/**
 * The Problem is written into the xml node.
 * @param node This node gets extended with the problem.
 * @param problem The problem to write into the tag. It may be null or 
 * the flyweight, then nothing is written.
 */
public static void writeTo(final XmlNode node,final Problem problem)
{ if (problem!=null &&
      problem!=Problems.NONE)
     node.addChild(problem.toXml());         
}
/**
 * Constructor for an empty problem with the given error number.
 */
Problem(final int errno)
{items=new ObjectList();
 messages=new ObjectList();
 this.errno=errno;
 // -1 means no explicit http status; httpStatus then derives one.
 http=-1;
}
/**
 * Constructor used by parse.
 * @param pitems See items.
 */
private Problem(final int errno,
                final ObjectList pitems,
	              final ObjectList messages,
                final String debug,
                final XmlNodeView problemView,
                final int http)
{this.items= pitems;
 this.errno=errno;
 this.messages=messages;
 this.debug=debug;
 parsedView=problemView;
 this.http=http;
}

@Override
public int errorCode() {return 40029;}

@Override
public int httpStatus() {return http!=-1 ? http : Problems.httpStatusOf(this);}

/**
 * Any change makes the parsed view stale, so it is dropped and toXml rebuilds the tag from the
 * fields.
 */
private void markModified() {if (parsedView!=null)
{ Log.log("Parsed problem modified",5,"problem");
  parsedView=null;  
}}  
/**
 * Adds a message.
 * @return This problem.
 */
Problem addMessage(final String s) {messages.add(s);markModified();return this;}

@Override
public Object unwrap() {return this;
}

Problem setDebugMessage(final String s) {
  if (debug!=null) Log.log("Debug message "+debug+" replaced with "+s,10,"problem");
  debug=s;
  markModified();
  return this;
}
/**
 * Adds an item without values.
 * @return This problem.
 */
Problem addKey(final String key)
{items.put(new ProblemItem(key,null));
 markModified(); return this;
}

/**
 * Adds an item with the given values.
 * @return This problem.
 * @param name The name of the item.
 * @param values The values of the item.
 */
Problem addPath(final String name,final String []values)
{items.put(new ProblemItem(name,values));
 markModified(); return this;
}


/**
 * Logs this problem at the given debug level.
 * @return This problem.
 */
Problem logConstructed(final int debugLevel)
{Log.log("Constructed problem "+this,
                        debugLevel,"problem");
 return this;                   
}

Problem logDefault() {
  logConstructed(15);
  return this;
}

    Problem logConstructedFor(Object object, int debugLevel) {
      Log.logFor(object,
          "Constructed problem "+this,
          debugLevel,"problem");
      return this;                   
    }

    public boolean hasItem(String name) {
      return findItem(name)!=null;
    }

    /**
     * Returns the first item with that name, or null when there is none.
     */
    public ProblemItem findItem(String name) {
      for (IIterator i=items.iterator();i.hasNext();) {
        ProblemItem item;
        if ((item=(ProblemItem)i.next()).name.equals(name))
          return item;
      }
      return null;
    }
}
