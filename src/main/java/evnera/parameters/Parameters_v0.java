/*
 * Fills the two inherited arrays with fixed code lists for the first parameter set and sorts each
 * in ascending order, all in the constructor. The object has no other state, and its _indexOfPair
 * stays zero until a caller assigns it.
 */
package evnera.parameters;

import evnera.Parameters;

import java.util.Arrays;

public class Parameters_v0 extends Parameters
{
  public Parameters_v0()
  {
    // The literal is not in ascending order (248 follows 4, 660 follows 24), so the ordering of
    // the public array comes from the sort below; each value is boxed as a Long.
    _nomenclatorTari = new Long[] { 4L, 248L, 8L, 12L, 16L, 20L, 24L, 660L, 10L, 28L, 32L, 51L, 533L, 36L, 40L, 31L,  
                           44L, 48L, 50L, 52L, 112L, 56L, 84L, 204L, 60L, 64L, 68L, 535L, 70L, 72L, 74L, 76L, 86L, 96L, 100L, 854L, 
                           108L, 116L, 120L, 124L, 132L, 136L, 140L, 148L, 152L, 156L, 162L, 166L, 170L, 174L, 178L, 180L, 184L, 188L, 
                           384L, 191L, 192L, 531L, 196L, 203L, 208L, 262L, 212L, 214L, 218L, 818L, 222L, 226L, 232L, 233L, 231L,
                           238L, 234L, 242L, 246L, 250L, 254L, 258L, 260L, 266L, 270L, 268L, 276L, 288L, 292L, 300L, 304L, 308L, 312L, 316L, 320L, 
                           831L, 324L, 624L, 328L, 332L, 334L, 336L, 340L, 344L, 348L, 352L, 356L, 360L, 364L, 368L, 372L, 833L, 
                           376L, 380L, 388L, 392L, 832L, 400L, 398L, 404L, 296L, 408L, 410L, 414L, 417L, 418L, 428L, 422L, 426L, 430L, 434L, 438L, 440L, 442L, 446L, 807L, 450L, 454L, 458L, 462L, 466L, 470L, 584L, 474L, 478L, 480L, 175L, 
                           484L, 583L, 498L, 492L, 496L, 499L, 500L, 504L, 508L, 104L, 516L, 520L, 524L, 528L, 540L, 554L, 558L, 562L, 566L, 570L, 574L, 580L, 578L, 512L, 586L, 585L, 275L, 591L, 598L, 600L, 604L, 608L, 612L, 616L, 620L, 630L, 634L, 638L, 642L, 643L, 646L, 652L, 654L, 659L, 662L, 663L, 666L, 670L, 882L, 674L, 678L, 682L, 686L, 688L, 690L, 694L, 702L, 534L, 703L, 705L, 90L, 706L, 710L, 
                           239L, 728L, 724L, 144L, 729L, 740L, 744L, 748L, 752L, 756L, 760L, 158L, 762L, 834L, 764L, 626L, 768L, 772L, 776L, 780L, 788L, 792L, 795L, 796L, 798L, 800L, 804L, 784L, 
                           826L, 840L, 581L, 858L, 860L, 548L, 862L, 704L, 92L, 850L, 876L, 732L, 887L, 894L, 716L };
    Arrays.sort (_nomenclatorTari);
    
    // This list is already ascending, so the sort leaves it unchanged but keeps the array ordered
    // if entries are later written out of order.
    _categVenit = new Long[] { 1L, 2L, 3L, 4L, 5L, 7L, 8L, 9L, 13L, 14L, 17L, 18L, 19L, 20L, 22L, 23L, 24L, 25L, 26L, 27L, 28L, 29L, 30L };
      Arrays.sort (_categVenit);
  }
}
