/*
 * Base for the tester's servlets: GET is answered exactly like POST, subclasses supply doPost, and
 * two helpers write a text/html response, either a site rendered by DimDom from site data or an
 * error page built by ErrorSiteProcessor.
 */
package org.privozo.dimdom.websitetester;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.privozo.dimdom.DimDom;
import org.privozo.dimdom.XHTMLSiteData;

/**
 * This class simply adds functionality (methods) to the
 * servlets without messing with the servlets' structure.
 */
abstract class AbstractXHTMLServlet
    extends HttpServlet
{
    /**
     *  GET requests are simply handed over to doPost.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        doPost(req, res);
    }

    public abstract void doPost(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException;

    protected void showErrorSite(int iWhichError, HttpServletResponse res,
                                 Exception ex)
        throws IOException, ServletException
    {
        // The content type is set before getWriter is obtained, as the servlet API requires for it
        // to take effect.
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        out.println(new ErrorSiteProcessor(iWhichError, ex).print());
        out.close();
    }

    protected void printSite(HttpServletResponse res, XHTMLSiteData siteData)
        throws IOException, ServletException
    {
        try
        {
            res.setContentType("text/html");
            PrintWriter out = res.getWriter();
            out.println(DimDom.print(siteData));
            out.close();
        }
        catch (Exception ex)
        {
            // Any failure while rendering or writing falls back to the error page with the
            // site-print code.
            showErrorSite(ErrorSiteProcessor.SITEPRINTERROR, res, ex);
        }
    }

}
